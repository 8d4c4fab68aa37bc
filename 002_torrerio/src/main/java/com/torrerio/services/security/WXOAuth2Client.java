/*
 * WeChat OAuth2 login client. It builds the QR-connect authorization URL, exchanges an
 * authorization code for an access token over HTTP GET, and fetches the user's nickname and avatar
 * URL. getAccesstoken stores the returned openid in an instance field, which getUserID then
 * returns. On one instance, getAccesstoken must therefore run before getUserID, and the instance
 * carries that login's state between the two calls.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 微信联合登录
 */
public class WXOAuth2Client implements OAuth2Client {

    /**
     * Filled in order with the app id, redirect URI and state; the scope is fixed to snsapi_login.
     */
    private static final String qrConnectUrlFormat = Constant.OAUTH_URL_WX_OPEN + "/connect/qrconnect?appid=%s&response_type=code&scope=snsapi_login&redirect_uri=%s&state=%s";

    private static String userInfoUrlFormat = Constant.OAUTH_URL_WX_API + "/sns/userinfo?access_token=%s&openid=%s";

    private static String accessTokenUrlFormat = Constant.OAUTH_URL_WX_API + "/sns/oauth2/access_token?grant_type=authorization_code&appid=%s&secret=%s&code=%s";
    private static final ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(WXOAuth2Client.class, resourceManager);

    private String openId;

    private String getOpenId() {
        return openId;
    }

    private void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String getRedirectURI(String appID, String oauthState, String returnURL) {
        // Values are inserted as given, with no encoding applied here; returnURL goes into
        // redirect_uri and oauthState into state.
        return String.format(qrConnectUrlFormat, appID, returnURL, oauthState);
    }

    @Override
    public String getAccesstoken(String clientID, String clientSecret, String code, String redirectURL) {
        // The app id, secret and code are placed in the query string. If parsing yields no object,
        // the stored openid is reset to null, so a later getUserID cannot return an earlier
        // login's id, and null is returned.
        String accesstokenUrl = String.format(accessTokenUrlFormat, clientID, clientSecret, code);
        JSONObject accessTokenJson = JSON.parseObject(getContentByMethodGet(accesstokenUrl));
        if (accessTokenJson == null) {
            setOpenId(null);
            return null;
        }
        // Otherwise the openid is kept for getUserID and the access_token field is returned;
        // either may be null if the response lacks it.
        setOpenId(accessTokenJson.getString("openid"));
        return accessTokenJson.getString("access_token");
    }

    @Override
    public String getUserID(String accessToken) {
        // Ignores accessToken and returns the openid saved by the last getAccesstoken call on this
        // instance.
        return getOpenId();
    }

    @Override
    public OAuthUserInfo getUserInfo(String accesstoken, String clientID, String userID) throws IOException {
        // Reads the URL directly through commons-io, not getContentByMethodGet, so the status code
        // is not checked and an IOException reaches the caller. A malformed URL is only logged,
        // giving an OAuthUserInfo with figureurl and nickName unset.
        String userInfoUrl = String.format(userInfoUrlFormat, accesstoken, userID);
        OAuthUserInfo oAuth2UserInfo = new OAuthUserInfo();
        try {
            Optional.ofNullable(JSON.parseObject(IOUtils.toString(new URI(userInfoUrl), StandardCharsets.UTF_8))).ifPresent(accessTokenJson -> {
                oAuth2UserInfo.figureurl = accessTokenJson.getString("headimgurl");
                oAuth2UserInfo.nickName = accessTokenJson.getString("nickname");
            });
        } catch (URISyntaxException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
        return oAuth2UserInfo;
    }

    /**
     * Builds a new HttpClient for each call and closes it in finally. Returns the UTF-8 body only
     * for status 200, and null for any other status or for an IOException, which is logged.
     */
    public String getContentByMethodGet(String url) {
        //1.通过url创建HttpGet对象。
        String result = null;
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = HttpClientBuilder.create().build();
        try {
            //2.使用HttpClient执行httpGet，相当于按回车，把数据发送到了服务器
            HttpResponse response = httpClient.execute(httpGet);
            //3.如果状态响应码为200，则获取HttpEntity对象中的响应
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }
        return result;
    }

}
