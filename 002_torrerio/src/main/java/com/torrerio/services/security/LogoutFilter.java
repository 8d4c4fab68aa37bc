/*
 * Handles a logout request. It first reads from the current Shiro subject whether it holds more
 * than one principal, whether keycloakRealm authenticated it, its OIDC id token, and any OAuth
 * token and login type kept in the HTTP session. All of this is read before subject.logout(),
 * which clears it. It then builds the redirect target: a CAS logout URL when CAS is enabled and
 * several principals existed, or else a Keycloak openid-connect logout URL. The Keycloak
 * parameters depend on the server's major version, which is fetched once over HTTP and cached in
 * the instance. Finally it runs the matching OAuth2 client's logout, writes an operation log entry
 * and redirects without continuing the filter chain.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.function.Supplier;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.pac4j.oidc.profile.keycloak.KeycloakOidcProfile;
import org.slf4j.Logger;
import org.slf4j.cal10n.LocLogger;

/**
 * 注销处理类
 */
public class LogoutFilter extends org.apache.shiro.web.filter.authc.LogoutFilter {
    /**
     * JSON key of the token in the token endpoint response; the same text names the failed step in
     * warning messages.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * JSON key of the server info object in the serverinfo response; also used as the failed-step
     * name in warnings.
     */
    public static final String SYSTEM_INFO = "systemInfo";

    /**
     * Authorization scheme prefix; the trailing space separates it from the credential text
     * appended after it.
     */
    public static final String BEARER = "Bearer ";

    private static ResourceManager securityManageResourceManager = new ResourceManager("resource.securityManageResources");

    private static Logger logger = LogUtil.getLocLogger(LogoutFilter.class, securityManageResourceManager);

    /**
     * Supplies the localized "user logged out" message written to the operation log in preHandle.
     */
    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");


    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(LogoutFilter.class, operationResource);

    /**
     * keycloak 主版本号，0 表示尚未获取
     */
    private int kcMajorVersion = 0;

    /**
     * Called only when the Keycloak major version is 19 or higher, to decide whether id_token_hint
     * replaces the client_id and post_logout_redirect_uri parameters.
     */
    protected static Supplier<Boolean> isPortalSupplier = ProductTypeUtil::isPortal;

    /**
     * Fallback returned by every failed version lookup. Because 10 is below 19, a failed lookup
     * leads to the legacy redirect_uri parameter. Because it is non-zero, the lookup is not
     * retried on later logouts.
     */
    protected static final int DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION = 10;

    /**
     * Keycloak major versions from this number upward get client_id plus post_logout_redirect_uri
     * instead of redirect_uri.
     */
    private static final int MIN_KC_VERSION_FOR_POST_LOGOUT = 19;

    /**
     * Presets the cached version; any non-zero value makes preHandle skip the HTTP lookup in
     * getKCMajorVersion.
     */
    protected void setKCVersion(int version) {
        this.kcMajorVersion = version;
    }

    /**
     * Builds the context that preHandle appends as text to the logout log message; requestURL is
     * left unset when the request is not an HttpServletRequest.
     */
    private static OperationLogBasicInfo buildOperationLogInfo(ServletRequest request, String userName) {
        OperationLogBasicInfo info = new OperationLogBasicInfo();
        info.userName = userName;
        info.clientAddress = request.getRemoteAddr().toString();
        if (request instanceof HttpServletRequest) {
            info.requestURL = ((HttpServletRequest) request).getRequestURL().toString();
        }
        return info;
    }

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        Subject subject = getSubject(request, response);
        boolean multiplePrincipals = false;
        boolean isKeycloakRealm = false;
        PrincipalCollection multiplePrincipalsCollection = null;
        // OAuth授权登录认证的token
        String authenticationServerToken = null;
        // OAuth授权登录的类型 (gitee,github..)
        String oauthLoginTypeString = null;
        // Starts as an empty string rather than null, so later isNotBlank checks treat a missing
        // token the same as an empty one.
        String idToken = "";
        try {
            multiplePrincipalsCollection = subject.getPrincipals();
            if (multiplePrincipalsCollection != null) {
                // More than one principal is the only condition besides an enabled CasRealm that
                // switches the redirect to a CAS logout URL.
                multiplePrincipals = multiplePrincipalsCollection.asList().size() > 1;
                Set realmNames = multiplePrincipalsCollection.getRealmNames();
                // Only a subject authenticated through the realm named keycloakRealm gets the
                // Keycloak logout URL and an id token lookup.
                isKeycloakRealm = CollectionUtils.isNotEmpty(realmNames) && realmNames.contains("keycloakRealm");
                if (isKeycloakRealm) {
                    idToken = getIdToken(subject);
                }
                try {
                    authenticationServerToken = String.valueOf(((HttpServletRequest) request).getSession().getAttribute("oauth_attribute_token"));
                    if (StringUtils.isNotBlank(authenticationServerToken)) {
                        oauthLoginTypeString = String.valueOf(((HttpServletRequest) request).getSession().getAttribute("oauth_attribute_login_type"));
                    }
                } catch (Exception e) {
                    logger.debug(e.getMessage(), e);
                }
            }
            // Must run after the principals and session attributes above have been captured, since
            // logging out clears them.
            subject.logout();
        } catch (SessionException e) {
            logger.debug(e.getMessage(), e);
        }

        // Default target from the Shiro LogoutFilter configuration; the CAS or Keycloak branches
        // below may replace it.
        String redirectUrl = getRedirectUrl(request, response, subject);
        CasRealm casRealm = ShiroUtil.getCasRealm();
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        if (casRealm != null && casRealm.isEnabled() && multiplePrincipals) {
            StringBuilder logoutBuild = new StringBuilder();
            // Prefers the dedicated login/logout prefix and falls back to the CAS server URL
            // prefix when that is blank.
            String builder = casRealm.getCasLoginLogoutPrefix();
            if (StringUtils.isBlank(builder)) {
                builder = casRealm.getCasServerUrlPrefix();
            }
            if (StringUtils.isNotEmpty(builder)) {
                logoutBuild.append(builder);
                if (builder.endsWith("/")) {
                    logoutBuild.append("logout");
                } else {
                    logoutBuild.append("/logout");
                }
                logoutBuild.append("?service=");
                // 如果登录url配置的casTargetService不是/开头，就不拼接ServerUrlPrefix前缀。
                if (redirectUrl.startsWith("/")) {
                    String contextPath = httpRequest.getContextPath();
                    String requestURL = httpRequest.getRequestURL().toString();
                    String prefix = StringUtils.removeEnd(requestURL, httpRequest.getRequestURI()) + contextPath;
                    logoutBuild.append(URLEncoder.encode(prefix, "UTF-8"));
                }
                logoutBuild.append(redirectUrl);
                redirectUrl = logoutBuild.toString();
            }
        }
        // Checked after the CAS branch, so for a Keycloak subject this URL replaces any CAS logout
        // URL built above.
        if (isKeycloakRealm) {
            KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
            StringBuilder keycloakHostAndPort = new StringBuilder();
            // The port is always written explicitly and the context path is included; this is the
            // address Keycloak returns the browser to.
            keycloakHostAndPort.append(httpRequest.getScheme()).append("://").append(httpRequest.getServerName()).append(":").append(httpRequest.getServerPort()).append(httpRequest.getContextPath());
            // A non-blank JwtUtil.frontendUrl takes precedence over the configured base URI.
            String baseUrl = StringUtils.firstNonBlank(JwtUtil.frontendUrl, keycloakConfig.getBaseUri());

            // Zero means "not fetched yet"; the first Keycloak logout performs the HTTP lookup and
            // later logouts reuse the stored value.
            if (this.kcMajorVersion == 0) {

                this.kcMajorVersion = getKCMajorVersion(keycloakConfig.getClientId(), keycloakConfig.getSecret(), keycloakConfig.getRealm(), baseUrl);

            }

            String redirectParams;
            if (this.kcMajorVersion < MIN_KC_VERSION_FOR_POST_LOGOUT) {

                redirectParams = "?redirect_uri=" + keycloakHostAndPort;

            } else {
                redirectParams = "?client_id=" + keycloakConfig.getClientId() + "&post_logout_redirect_uri=" + keycloakHostAndPort;
                if (isPortalSupplier.get() && StringUtils.isNotBlank(idToken)) {
                    // Replaces the whole parameter string, so this URL carries only id_token_hint,
                    // without client_id or a post-logout redirect.
                    redirectParams = "?id_token_hint=" + idToken;
                }
            }

            redirectUrl = baseUrl + "/realms/" + keycloakConfig.getRealm() + "/protocol/openid-connect/logout" + redirectParams;
        }

        if (StringUtils.isNotBlank(oauthLoginTypeString)) {
            // Lets the OAuth provider used at login end its own session, using the token captured
            // before logout.
            OAuth2Client oAuth2Client = ExtendedOAuthManager.getInstance().getOAuth2Client(oauthLoginTypeString);
            if (oAuth2Client != null) {
                oAuth2Client.logout(request, response, authenticationServerToken);
            }
        }
        // 记录注销的日志
        if (multiplePrincipalsCollection != null) {
            // Uses the primary principal's text as the user name, falling back to the whole
            // collection's text when there is no primary principal.
            String user = ObjectUtils.firstNonNull(multiplePrincipalsCollection.getPrimaryPrincipal(), multiplePrincipalsCollection).toString();
            operationLogger.info(operationResource.getMessage(SecurityResource.LOGOUTFILTER_USER_LOGOUT_SUCCEED, user) + buildOperationLogInfo(request, user));
        }
        issueRedirect(request, response, redirectUrl);
        // Returning false stops the filter chain after issueRedirect, so the response only carries
        // the redirect.
        return false; // 直接页面重定向，不再执行后续拦截器逻辑或trigger filter chain。
    }

    /**
     * Returns an empty string unless the subject has a pac4j principal with a Keycloak OIDC
     * profile that contains an id_token attribute; otherwise it returns the raw token string.
     */
    protected String getIdToken(Subject subject) {
        if (!this.containsPac4jPrincipal(subject)) {
            return "";
        }
        // oidc
        KeycloakOidcProfile keycloakOidcProfile =
                (KeycloakOidcProfile) subject.getPrincipals().oneByType(Pac4jPrincipal.class).getProfile();
        if (keycloakOidcProfile != null && keycloakOidcProfile.containsAttribute("id_token")) {
            return keycloakOidcProfile.getIdToken().getParsedString();
        }
        return "";
    }

    /**
     * Guards the cast in getIdToken: true only when a Pac4jPrincipal exists and its profile is a
     * KeycloakOidcProfile.
     */
    protected boolean containsPac4jPrincipal(Subject subject) {
        return subject.getPrincipals() != null && subject.getPrincipals().oneByType(Pac4jPrincipal.class) != null
                && subject.getPrincipals().oneByType(Pac4jPrincipal.class).getProfile() instanceof KeycloakOidcProfile;
    }

    /**
     * 获取keycloak的版本信息，只获取主版本信息，通过keycloak的token和serverinfo接口获取
     */
    protected int getKCMajorVersion(String clientId, String clientSecret, String realm, String baseUrl) {
        // Makes two calls: a client_credentials grant to the realm token endpoint, then a GET of
        // the admin serverinfo endpoint with the returned access token. Each failure path returns
        // DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION.
        final String tokenUri = baseUrl + "/realms/" + realm + "/protocol/openid-connect/token";
        final String serverInfoUri = baseUrl + "/admin/serverinfo";
        final String tokenEntity = "grant_type=client_credentials" + "&client_id=" + clientId + "&client_secret=" + clientSecret;
        // 获取access_token
        HttpPost post = new HttpPost(tokenUri);
        post.addHeader(HttpHeaders.AUTHORIZATION, BEARER + clientId + ":" + clientSecret);
        post.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        post.setEntity(EntityBuilder.create().setContentType(ContentType.APPLICATION_FORM_URLENCODED).setText(tokenEntity).build());
        // 获取serverinfo
        HttpGet get = new HttpGet(serverInfoUri);
        // A single client serves both requests and is closed, along with each response, by
        // try-with-resources.
        try (CloseableHttpClient httpClient = getCloseableHttpClient()) {
            try (CloseableHttpResponse tokenResponse = httpClient.execute(post)) {
                // A non-200 token response logs a warning naming access_token and falls back
                // without calling serverinfo.
                if (tokenResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    logger.warn(securityManageResourceManager.getMessage(SecurityManageResource.KEYCLOAK_VERSION_ERROR, ACCESS_TOKEN_KEY));
                    return DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION;
                }
                HttpEntity tokenResponseEntity = tokenResponse.getEntity();
                String tokenResponseString = IOUtils.toString(tokenResponseEntity.getContent(), ContentType.get(tokenResponseEntity).getCharset());
                String accessToken = JSON.parseObject(tokenResponseString).getString(ACCESS_TOKEN_KEY);

                get.addHeader(HttpHeaders.AUTHORIZATION, BEARER + accessToken);
                try (CloseableHttpResponse response = httpClient.execute(get)) {
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        logger.warn(securityManageResourceManager.getMessage(SecurityManageResource.KEYCLOAK_VERSION_ERROR, SYSTEM_INFO));
                        return DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION;
                    }
                    HttpEntity responseEntity = response.getEntity();
                    String responseString = IOUtils.toString(responseEntity.getContent(), ContentType.get(responseEntity).getCharset());
                    // 响应形如 {"systemInfo": {"version": "18.0.0", ...}}，取 version 的主版本号
                    JSONObject systemInfo = JSON.parseObject(responseString).getJSONObject(SYSTEM_INFO);
                    // A response without a systemInfo object also falls back to the default
                    // version.
                    if (systemInfo == null) {
                        return DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION;
                    }
                    // Keeps the text before the first dot, so a version of "18.0.0" gives 18.
                    return Integer.parseInt(systemInfo.getString("version").split("\\.")[0]);
                }
            }
        } catch (IOException | JSONException e) {
            // I/O and JSON parse failures from either call end here and yield the default version.
            logger.warn(securityManageResourceManager.getMessage(SecurityManageResource.KEYCLOAK_VERSION_ERROR, ACCESS_TOKEN_KEY + " or " + SYSTEM_INFO));
            logger.debug(e.getMessage(), e);
            return DEFAULT_CLOUD_NATIVE_KC_MAJOR_VERSION;
        }
    }

    /**
     * Each version lookup creates a new minimal client; protected so that subclasses can supply a
     * different client.
     */
    protected CloseableHttpClient getCloseableHttpClient() {
        return HttpClients.createMinimal();
    }

}
