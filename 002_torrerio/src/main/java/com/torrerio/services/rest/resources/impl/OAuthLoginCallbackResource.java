/*
 * Handles the return leg of an OAuth2 login and decides where the browser goes next. `get` parses
 * the query string and, if the provider reported an error, redirects to a login page. Otherwise it
 * checks `state` against the value that `OAuthLoginResource` stored in the session, takes the
 * config id from the front of `state`, and looks up that config's client credentials. It then
 * exchanges `code` for an access token and a user id through the injected `OAuth2Client`. A user
 * id already bound to a local account is logged in through Shiro; an unbound one is parked in the
 * session and sent to a first-login page.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.util.WebUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class OAuthLoginCallbackResource {

    private OAuth2Client oauthClient;
    /**
     * Selects the local account binding in the DAO lookup, is stored in the session for the front
     * end, turns on the IAM flag when it is "IAM", and appears lowercased in the first-login
     * redirect path.
     */
    private String loginType = "";

    public OAuthLoginCallbackResource(OAuth2Client oauth2Client, String loginType) {
        this.oauthClient = oauth2Client;
        this.loginType = loginType;
    }

    private static ResourceManager resourceManager = new TypedResourceManager(SecurityResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(OAuthLoginCallbackResource.class, resourceManager);

    @GET
    public Object get(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context ServletContext context)
            throws IOException, URISyntaxException, JSONException {
        String queryString = request.getQueryString();
        // Values come back URL-decoded and trimmed, so `state` and `code` can be compared and used
        // directly.
        Map<String, String> parameters = getParamaters(queryString);

        if (StringUtils.isNotBlank(parameters.get("error"))) {
            String realServletPath;
            String siteRoot = request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath();

            // iPortal builds always go to the fixed web-ui login page; other products append
            // "/login" to the servlet path of this request.
            if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iPortal)) {
                realServletPath = siteRoot + "/web-ui/login";
                WebUtils.issueRedirect(request, response, realServletPath);
                return null;
            } else {
                realServletPath = siteRoot + request.getServletPath();
            }
            realServletPath += "/login";
            WebUtils.issueRedirect(request, response, realServletPath);
            return null;
        }
        String state = parameters.get("state");
        // `String.valueOf` turns a missing attribute into the text "null", which is not blank. The
        // comparison therefore still runs, and any `state` other than that text is rejected with
        // 401.
        String sessionState = String.valueOf(request.getSession().getAttribute("oauth_attribute_state"));
        if (StringUtils.isNotBlank(sessionState) && !sessionState.equals(state)) {
            throw new HttpException(401, "argument state does not match!");
        }

        String code = parameters.get("code");

        String clientId = null;
        String clientSecret = null;
        String redirectUri = null;

        // The state has the form `configId + "s" + digits`, so for "3s04718265" the config id is
        // "3".
        String configId = state.substring(0, StringUtils.indexOf(state, "s"));

        OAuthConfig config = findOAuthConfigById(configId);
        // With no matching config, the client id, secret and redirect URI stay null and are passed
        // to the token exchange as they are.
        if (config != null) {
            clientId = config.clientID;
            clientSecret = config.clientSecret;
            // Rebuilds the redirect URI from this callback's own URI, with the configured domain
            // and the server port, to match the non-WX form sent in the authorization request.
            redirectUri = request.getScheme() + "://" + config.redirectDomain + ":" + request.getServerPort()
                    + request.getRequestURI();
        }
        // Base for every later redirect; it includes the servlet path, unlike the one in the error
        // branch.
        String siteRoot = request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath() + request.getServletPath();
        String accessToken = null;
        String openId = null;
        // Any exception, including a response without a user id, is logged and ends in a redirect
        // to "/oauth2error" instead of propagating.
        try {
            accessToken = oauthClient.getAccesstoken(clientId, clientSecret, code, redirectUri);
            
            openId = oauthClient.getUserID(accessToken);
            if (StringUtils.isEmpty(openId)) {
                throw new IOException("no user id in the OAuth2 response");
            }
        } catch (Exception e) {
            logger.warn("OAuth2Login Failed", e);
            WebUtils.issueRedirect(request, response, siteRoot + "/oauth2error");
            return null;
        }

        // Maps the provider's user id to a local user name for this login type; a blank result
        // means no account is bound yet.
        String userName = SecurityUtility.getOAuth2UserDAO(context).getUserNameByOpenID(openId, loginType);
        
        //增加属性告诉前端第三方登录渠道
        request.getSession().setAttribute("oauth_attribute_login_type", loginType);

        //登录用户的token保存到session
        request.getSession().setAttribute("oauth_attribute_token", accessToken);
        // A bound user is logged in with a `BuiltInToken` that needs no password and loads
        // permissions and roles.
        if (StringUtils.isNotBlank(userName)) {
        	//不用传入用户密码信息
        	ShiroUtil.login(request, response, 
        			new BuiltInToken(userName).lookupPermission(true).lookupRole(true).save(true));
			if ("IAM".equals(loginType)) {
				Tool.setIAM(true);
			}

            WebUtils.issueRedirect(request, response, siteRoot + "/login/notfirst");
        } else {
            // The first-login page needs the open id and client id to bind or create an account,
            // so both are kept in the session.
            request.getSession().setAttribute("oauth_attribute_open_id", openId);
            request.getSession().setAttribute("oauth_attribute_client_id", clientId);
            WebUtils.issueRedirect(request, response, siteRoot + "/login/" + loginType.toLowerCase() + "/first");
        }
        return null;
    }


    /**
     * Returns null when there is no current server or no config whose id, as text, equals `id`.
     */
    private static OAuthConfig findOAuthConfigById(String id) {
        Server server = ServerContainer.getCurrent();
        if (server == null) {
            return null;
        }
        List<OAuthConfig> list = server.getConfig().getOAuthConfigs();
        for (OAuthConfig item : list) {
            if (String.valueOf(item.id).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Splits on '&' and uses the first '=' as the separator, so "a=b=c" gives "a" -> "b=c". Pieces
     * with no '=' or an empty name are skipped, and a later duplicate name overwrites an earlier
     * one.
     */
    public static Map<String, String> getParamaters(String queryString) {

        Map<String, String> result = new HashMap<String, String>();
        if (StringUtils.isBlank(queryString)) {
            return result;
        }
        String[] paramArray = StringUtils.split(queryString, '&');
        for (String param : paramArray) {
            if (StringUtils.isNotBlank(param)) {
                int index = param.indexOf('=');
                if (index > 0) {
                    String name = StringUtils.trim(param.substring(0, index));
                    String value = StringUtils.trim(decodeValue(param.substring(index + 1)));
                    result.put(name, value);
                }
            }
        }
        return result;
    }

    /**
     * A malformed escape such as "%zz" makes `URLDecoder` throw `IllegalArgumentException`; in
     * that case the raw text is kept.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

}
