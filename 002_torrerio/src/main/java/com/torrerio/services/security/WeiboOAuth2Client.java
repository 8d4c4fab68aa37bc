/*
 * Client for one OAuth2 provider whose endpoints all start with Constant.OAUTH_URL_WEIBO. It
 * builds the authorize link, trades an authorization code for a token by form POST, reads the
 * profile and email with plain GETs, and revokes tokens. getAccesstoken stores the uid from the
 * token response in an instance field, and getUserID later returns it, so the two must run in that
 * order on the same instance. The token and email paths log failures at debug level and return
 * null or an empty string. The profile and revoke paths throw IOException instead.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

public class WeiboOAuth2Client implements OAuth2Client {

    /**
     * Placeholders are filled in the order client id, redirect URI, state. String.format inserts
     * each value exactly as passed, with no URL encoding.
     */
    private final static String authorizeUrlFormat = Constant.OAUTH_URL_WEIBO + "/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s&state=%s";
    private final static String userShowUrlFormat = Constant.OAUTH_URL_WEIBO + "/2/users/show.json?access_token=%s&source=%s&uid=%s";
    private final static String emailUrlFormat = Constant.OAUTH_URL_WEIBO + "/2/account/profile/email.json?access_token=%s&source=%s";
    private final static String accessTokenUrl = Constant.OAUTH_URL_WEIBO + "/oauth2/access_token";
    private final static String revokeUrlFormat = Constant.OAUTH_URL_WEIBO + "/oauth2/revokeoauth2?access_token=%s";

    private static final ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static final LocLogger logger = LogUtil
            .getLocLogger(WeiboOAuth2Client.class, resourceManager);
    private static final String errorMessage = "exception thrown";

    /**
     * Holds the uid from the latest successful getAccesstoken on this instance. It is null until
     * then and is left unchanged when the token call returns blank.
     */
    private String userId;

    @Override
    public String getRedirectURI(String clientID, String state, String redirectUri) {
        // The argument order differs from the method's parameters because it must follow the
        // format's placeholders: client id, redirect URI, then state.
        return String.format(authorizeUrlFormat, clientID, redirectUri, state);
    }

    @Override
    public String getAccesstoken(String clientID, String clientSecret, String code, String redirectUri) {
        String url = accessTokenUrl;
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("client_id", clientID));
        parameters.add(new BasicNameValuePair("client_secret", clientSecret));
        parameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
        parameters.add(new BasicNameValuePair("code", code));//授权码
        parameters.add(new BasicNameValuePair("redirect_uri", redirectUri));
        // postForm returns null on a non-200 status or any transport error, and the blank check
        // below turns that into a null token.
        String response = postForm(url, parameters);
        if(StringUtils.isBlank(response)){
            return null;
        }
        JSONObject obj = JSON.parseObject(response);
        // Saved for getUserID; if the JSON has no uid key, this stores null.
        userId = obj.getString("uid");

        return obj.getString("access_token");
    }

    @Override
    public String getUserID(String accessToken) {
        // Ignores accessToken and returns the uid cached by getAccesstoken.
        return userId;
    }

    @Override
    public void logout(ServletRequest request, ServletResponse response, String accessToken) throws IOException {
        String url = String.format(revokeUrlFormat, accessToken);
        try {
            // Only the request itself matters: the body is read and discarded, and a malformed URL
            // is rethrown as IOException.
            IOUtils.toString(new URI(url), "utf-8");
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public OAuthUserInfo getUserInfo(String token, String clientID, String userID) throws IOException {
        String url = String.format(userShowUrlFormat, token, clientID, userID);

        OAuthUserInfo userInfo = new OAuthUserInfo();

        try {
            JSONObject obj = JSON.parseObject(IOUtils.toString(new URI(url), "utf-8"));
            // If parsing gives null, the method returns an OAuthUserInfo with no fields set. The
            // email request is made only after a profile has been parsed.
            if(obj != null){
                userInfo.figureurl = obj.getString("profile_image_url");
                userInfo.nickName = obj.getString("name");
                userInfo.email = this.fetchEmail(token, clientID);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return userInfo;
    }
    private String fetchEmail(String token, String client_id){
        try {
            String url = String.format(emailUrlFormat, token, client_id);
            String respData = IOUtils.toString(new URI(url), "utf-8");
            if(StringUtils.isBlank(respData)){
                return "";
            }

            // The email answer is read as a JSON array: the text between the first '[' and the
            // first ']' is parsed as one object. For example, [{"email":"x"}] becomes
            // {"email":"x"}.
            int idx1 = StringUtils.indexOf(respData, '[');
            int idx2 = StringUtils.indexOf(respData, ']');
            String respJson = StringUtils.substring(respData, idx1 + 1, idx2);
            JSONObject emailObj = JSON.parseObject(respJson);
            if(emailObj == null){
                return "";
            }
            return emailObj.getString("email");
        } catch (IOException e) {
            // Email is optional: I/O and URI errors are only logged and fall through to an empty
            // string.
            logger.debug(errorMessage, e);
        } catch (URISyntaxException e) {
            logger.debug(errorMessage, e);
        }

        return "";
    }

    private String postForm(String url, List<BasicNameValuePair> parameters) {

        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
        } catch (UnsupportedEncodingException e) {//设置编码
            logger.debug(errorMessage, e);
            return null;
        }

        // Each call creates its own client, which is closed in finally whether the request
        // succeeds or not.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpPost);
            // Only status 200 returns the body; any other status falls through to null.
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            logger.debug(errorMessage, e);
        } catch (IOException e) {
            logger.debug(errorMessage, e);
        } finally {
            IOUtils.closeQuietly(client);
        }
        return null;
    }
}
