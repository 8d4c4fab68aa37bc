package com.torrerio.services.security;

/**
 * One extendedOAuthSetting entry of WEB-INF/extendedOAuth.xml: the login type and the class name
 * of its {@link OAuth2Client}.
 */
public class ExtendedOAuthSetting {
    public String loginType;
    public String oAuth2ClientClass;
}
