/*
 * Contract for an OAuth 2 login provider: build the redirect URI, obtain an access token, then
 * resolve a user ID and profile from that token. getUserInfo takes the token together with a user
 * ID, such as one returned by getUserID.
 */
package com.torrerio.services.security;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface OAuth2Client {
    String getRedirectURI(String appId, String appSecretKey, String redirectUri);

    String getAccesstoken(String appId, String appSecretKey, String clientSecret, String redirectUri) throws IOException;

    String getUserID(String accessToken) throws IOException;

    OAuthUserInfo getUserInfo(String accessToken, String appId, String userID) throws IOException;

    /**
     * The default does nothing, so a provider without a remote logout need not override it.
     */
    default void logout(ServletRequest request, ServletResponse response, String accessToken)
            throws IOException {

    }
}
