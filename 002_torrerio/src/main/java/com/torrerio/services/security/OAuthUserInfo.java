/*
 * Mutable profile from an OAuth provider; name starts as an empty string and every other field
 * starts as null.
 */
package com.torrerio.services.security;

public class OAuthUserInfo {
    public String name = "";
    public String nickName;
    public String email;
    public String[] roles;
    public String figureurl;
}
