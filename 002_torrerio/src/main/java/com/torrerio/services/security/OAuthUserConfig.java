/*
 * Mutable holder, with only public fields, for the details of one OAuth login, including the
 * provider's open ID, login type and user profile.
 */
package com.torrerio.services.security;

public class OAuthUserConfig {
    public String openId;
    public String loginType;
    public String productType;
    public String referer;
    public OAuthUserInfo userInfo;
    public String huaweiIAM;
    public String guid;
}
