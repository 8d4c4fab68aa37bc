package com.torrerio.services.security;

/**
 * An OAuth2 login type with its client, as held by {@link ExtendedOAuthManager}.
 */
public class ExtendedOAuthContent {
    public String loginType;
    public OAuth2Client oAuth2Client;
}
