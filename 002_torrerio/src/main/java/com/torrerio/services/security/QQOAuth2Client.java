/*
 * Runs the QQ OAuth2 authorization-code flow by filling URL format strings and reading JSON
 * answers. First the user is sent to the URL from getRedirectURI. The code that comes back is then
 * exchanged for an access token. That token fetches the open id. Finally the token, client id and
 * open id go to getUserInfo. Each network step goes through getJson, which performs a blocking
 * read of the URL and parses the body. A blank body gives null, so the getters return null and
 * getUserInfo returns an empty object.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * OAuth2 client for QQ login: authorization code, access token, open id and user info.
 */
public class QQOAuth2Client implements OAuth2Client {

    /**
     * Values are placed with String.format and are not URL-encoded here, so a redirect URI
     * containing ? or & has to arrive already encoded.
     */
    private final static String authorizeUrlFormat = Constant.OAUTH_URL_QQ + "/oauth2.0/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s";
    private final static String accessTokenUrlFormat = Constant.OAUTH_URL_QQ + "/oauth2.0/token?grant_type=authorization_code&client_id=%s&client_secret=%s&code=%s&redirect_uri=%s&fmt=json";
    private final static String openIdUrlFormat = Constant.OAUTH_URL_QQ + "/oauth2.0/me?access_token=%s&fmt=json";
    /**
     * getUserInfo fills oauth_consumer_key with the client ID.
     */
    private final static String userInfoUrlFormat = Constant.OAUTH_URL_QQ + "/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

    @Override
    public String getRedirectURI(String clientID, String state, String redirectUri) {
        // The format order differs from the parameter order: redirectUri fills the second %s and
        // state the third.
        return String.format(authorizeUrlFormat, clientID, redirectUri, state);
    }

    @Override
    public String getAccesstoken(String clientID, String clientSecret, String code, String redirectUri) throws IOException {
        JSONObject obj = getJson(String.format(accessTokenUrlFormat, clientID, clientSecret, code, redirectUri));
        // The result is null both for a blank body and for a JSON body without an access_token
        // key.
        return obj == null ? null : obj.getString("access_token");
    }

    @Override
    public String getUserID(String accessToken) throws IOException {
        JSONObject obj = getJson(String.format(openIdUrlFormat, accessToken));
        return obj == null ? null : obj.getString("openid");
    }

    @Override
    public OAuthUserInfo getUserInfo(String accessToken, String clientID, String userID) throws IOException {
        // The object is created up front so callers always get one; a blank answer leaves nickName
        // and figureurl null.
        OAuthUserInfo userInfo = new OAuthUserInfo();
        JSONObject obj = getJson(String.format(userInfoUrlFormat, accessToken, clientID, userID));
        if (obj != null) {
            userInfo.nickName = obj.getString("nickname");
            userInfo.figureurl = obj.getString("figureurl_qq_1");
        }
        return userInfo;
    }

    private static JSONObject getJson(String url) throws IOException {
        try {
            // Opens the URL and reads the whole body as UTF-8; connection failures propagate as
            // IOException.
            String response = IOUtils.toString(new URI(url), "utf-8");
            return StringUtils.isBlank(response) ? null : JSON.parseObject(response);
        } catch (URISyntaxException e) {
            // A malformed URL, for example one with unencoded spaces from a parameter, is wrapped
            // so callers handle a single exception type.
            throw new IOException(e);
        }
    }
}
