/*
 * Builds the model for oAuthUserConfig.ftl, the page shown when an OAuth user signs in for the
 * first time. get reads the token, open id, client id and state that the OAuth flow left in the
 * session, and builds a return URL from the Host header plus the referer or the context path. It
 * marks the page "IAM" when the login id at the start of the state names an OAuthConfigForAIM. It
 * then fetches the user's profile from the client given at construction, repairing the name and
 * nickname so the page always has values to show.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthConfigForAIM;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.OAuth2Util;
import com.torrerio.services.security.OAuthUserConfig;
import com.torrerio.services.security.OAuthUserInfo;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;

public class OAuthFirstTimeLoginResource {

    private OAuth2Client client;
    private String loginType;

    public OAuthFirstTimeLoginResource(OAuth2Client client, String loginType) {
        this.client = client;
        // A blank login type leaves the field null; otherwise it is stored in upper case.
        if(StringUtils.isNotBlank(loginType)) {
            this.loginType = loginType.toUpperCase();
        }
    }

    @GET
    @Template(name = "oAuthUserConfig.ftl")
    public OAuthUserConfig get(@Context HttpServletRequest request) throws IOException, URISyntaxException {
        String hostURL = request.getScheme() + "://" + request.getHeader("Host");
        String referer = ShiroUtil.getReferer(request);
        String refererURL;
        if (referer == null) {
            refererURL = hostURL + request.getContextPath();
        } else {
            refererURL = hostURL + referer;
        }

        // String.valueOf turns a missing session attribute into the text "null", which is passed
        // on as is.
        String token = String.valueOf(request.getSession().getAttribute("oauth_attribute_token"));
        String openId = String.valueOf(request.getSession().getAttribute("oauth_attribute_open_id"));
        String clientId = String.valueOf(request.getSession().getAttribute("oauth_attribute_client_id"));

        OAuthUserConfig oAuthUserConfig = new OAuthUserConfig();
        oAuthUserConfig.huaweiIAM = "";
        String state = String.valueOf(request.getSession().getAttribute("oauth_attribute_state"));
        // The config id is the part of the state before its first "s"; for example, "12sabc" gives
        // loginId "12".
        if (!StringUtils.isBlank(state) && StringUtils.indexOf(state, "s") > -1) {
            String loginId = state.substring(0, StringUtils.indexOf(state, "s"));
            OAuthConfig oAuthConfig = getOAuthConfigById(loginId);
            if (oAuthConfig instanceof OAuthConfigForAIM) {
                oAuthUserConfig.huaweiIAM = "IAM";
            }
        }
        oAuthUserConfig.guid = OAuth2Util.getGUID();
        oAuthUserConfig.openId = openId;
        oAuthUserConfig.loginType = loginType;
        oAuthUserConfig.referer = refererURL;
        oAuthUserConfig.productType = ProductTypeUtil.getProductType().toString();

        // A null profile is replaced by an empty one so that the name and nickname fallbacks below
        // still run.
        OAuthUserInfo userInfo = this.client.getUserInfo(token, clientId, openId);
        if (userInfo == null) {
            userInfo = new OAuthUserInfo();
        }
        // The name is fixed first because the nickname falls back to the final name.
        userInfo.name = getUserName(this.loginType, userInfo.name, userInfo.nickName);
        userInfo.nickName = getNickname(userInfo.name, userInfo.nickName);
        oAuthUserConfig.userInfo = userInfo;
        return oAuthUserConfig;
    }

    /**
     * Keeps the provider's name when checkName accepts it; otherwise builds an alternative from
     * the login type and nickname.
     */
    protected String getUserName(String loginType, String oauth2UserName, String oauth2UserNickname) {
        if(OAuth2Util.checkName(oauth2UserName)){
            return oauth2UserName;
        }
        return OAuth2Util.getAlternativeName(loginType, oauth2UserNickname);
    }

    protected String getNickname(String userName, String oauth2UserNickname) {
        //进入关联页（或注册页）时显示的昵称
        return OAuth2Util.checkNickname(oauth2UserNickname) ? oauth2UserNickname : userName;
    }

    private static OAuthConfig getOAuthConfigById(String loginId) {
        Server server = ServerContainer.getCurrent();
        if(server == null) {
            return null;
        }
        List<OAuthConfig> oAuthConfigs = server.getConfig().getOAuthConfigs();
        for (OAuthConfig oAuthConfig : oAuthConfigs) {
            // Ids are compared as strings with exact case, and the first matching config is
            // returned.
            if(String.valueOf(oAuthConfig.id).equals(loginId)) {
                return oAuthConfig;
            }
        }
        return null;
    }
}
