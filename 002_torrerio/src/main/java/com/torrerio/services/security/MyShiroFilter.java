/*
 * Builds the Shiro subject for each request from whatever credential the request carries, then
 * runs the filter chain under that subject. createSubject asks the subject factory first. If the
 * factory returns nothing and the request has a token, the token's JWS "kid" header chooses a
 * local JWK decode, an iPortal OIDC login or a Keycloak decode; each login leaves the resulting
 * subject bound to the thread. Requests without a token start from the default subject and are
 * logged in as guest when no login is in place. doFilterInternal brackets every request with the
 * environment's using/used calls, and enviromentChanged re-runs Shiro's init when the config
 * monitor reports a change.
 */
package com.torrerio.services.security;

import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.security.api.WebSubjectFactory;
import com.torrerio.services.security.oidc.iportal.IPortalOidcClientUtils;
import com.torrerio.services.security.pac4j.DefaultPac4jSecurityProcessorFactory;
import com.torrerio.services.security.pac4j.Pac4jSecurityProcessor;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.function.TriFunction;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.subject.ExecutionException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.env.WebEnvironment;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.util.WebUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.slf4j.cal10n.LocLogger;

public class MyShiroFilter extends ShiroFilter implements EnviromentChangedListener {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger logger = LogUtil.getLocLogger(MyShiroFilter.class, resourceManager);
    /**
     * Consulted first in createSubject; a non-null subject from it skips all token handling.
     */
    private WebSubjectFactory subjectFactory = new WebSubjectFactories();
    protected Pac4jSecurityProcessor pac4jSecurityProcessor;

    /**
     * Only loginByKeycloakCredential goes through this function. The Keycloak branch of
     * createSubject calls JwtUtil directly, so replacing this field changes only the
     * token-exchange and checkSubject login paths.
     */
    protected TriFunction<KeycloakConfig, JsonWebSignature, String, Optional<JwtClaims>> decodeJwtFromKeycloak;

    public MyShiroFilter() {
        pac4jSecurityProcessor = new DefaultPac4jSecurityProcessorFactory().newInstance();
        decodeJwtFromKeycloak = (config, signature, accessToken) -> JwtUtil
                .decodeJwtFromKeycloak(config, signature, accessToken);
    }

    @Override
    public void init() throws Exception {
        super.init();
        // Registers for config-change notifications so that enviromentChanged can re-run
        // super.init later.
        ShiroConfigMonitor.addListener(getServletContext(), this);
        setExtraInfoServletContext();
    }

    private void setExtraInfoServletContext() {
        WebEnvironment webEnvironment = WebUtils.getWebEnvironment(getServletContext());
        // Only a DefaultEnvironment can be asked for named objects; any other environment type
        // leaves the ExtraInfoFilter untouched.
        if (webEnvironment instanceof DefaultEnvironment) {
            ExtraInfoFilter extraInfoFilter =
                    ((DefaultEnvironment) webEnvironment).getObject(
                            "instance", ExtraInfoFilter.class);
            if (extraInfoFilter != null) {
                extraInfoFilter.setServletContext(super.getServletContext());
            }
        }
    }

    @Override
    protected WebSubject createSubject(ServletRequest servletRequest, ServletResponse servletResponse) {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // A subject from the factory is returned unchanged.
        WebSubject subject = subjectFactory.create(request, response, getSecurityManager());
        if (subject != null) {
            return subject;
        }
        String token = TokenRequestUtil.getToken(request);
        String url = request.getRequestURI();
        // Token requests to the OpenID Connect token, introspect, revoke and userinfo paths skip
        // token login and go through the tokenless branch like any other request.
        if (StringUtils.isNotEmpty(token) && !StringUtils.containsAny(url,
                "/protocol/openid-connect/token", "/protocol/openid-connect/introspect",
                "/protocol/openid-connect/revoke", "/protocol/openid-connect/userinfo")) {

            JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(token);
            // A null signature means the token is not a parseable JWS, so the else branch below
            // looks it up as an opaque token through TokenUtil.
            if (jsonWebSignature != null) {
                KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
                JwkUtil instance = JwkUtil.getInstance();

                // Stays empty in the iPortal branch and when no branch matches, so the login step
                // after the branches is skipped in those cases.
                Optional<JwtClaims> optional = Optional.empty();
                String kid = jsonWebSignature.getHeader("kid");

                if (StringUtils.equals(kid, instance.getJwkId())) {
                    String authServiceUrl = request.getScheme() + "://" + request.getHeader("Host")
                            + request.getContextPath() + "/auth";
                    optional = JwtUtil.decodeJwt(token, instance.getPublicKey(),
                            jsonWebSignature.getHeader("alg"), new String[] { "https://www.torrerio.com", authServiceUrl },
                            0, request);
                } else if (IPortalOidcClientUtils.findClientByKid(kid) != null) {
                    loginByIPortalOidc(request,response,token);
                } else if (keycloakConfig.isEnable()) {
                    optional = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jsonWebSignature, token);
                }
                if (optional.isPresent()) {
                    // For userprofile.json with a token not signed by the local key, the token is
                    // exchanged through Keycloak using its azp claim, and the login uses the
                    // exchanged tokens; every other request logs in with the decoded claims
                    // directly.
                    if (StringUtils.endsWith(url, "/web/config/userprofile.json") && !StringUtils.equals(kid, instance.getJwkId())) {
                        Map<String, String> tokens = KeycloakUtil.tokenExchange(token, keycloakConfig,
                                optional.get().getClaimValueAsString("azp"));
                        loginByKeycloakCredential(request, response, keycloakConfig, tokens);
                    } else {
                        TokenRequestUtil.login(request, response, optional.get());
                    }
                }
            } else {
                TokenRequestUtil.login(request, response, TokenUtil.getInstance().getTokenInfo(token));
            }
            // Returns whatever subject the login above bound to the thread, or an anonymous
            // subject when none is bound.
            WebSubject boundSubject = (WebSubject) ThreadContext.getSubject();
            return boundSubject != null ? boundSubject : super.createSubject(request, response);
        } else {
            WebSubject subject2 = super.createSubject(request, response);
            // Guest login happens only when the request is not logged in, the subject is neither
            // authenticated nor remembered, and the path info does not start with /shiro-cas. The
            // thread's subject is read again afterwards because guest login replaces it.
            if (!SecurityUtility.isLogin(request) && !subject2.isAuthenticated() && !subject2.isRemembered()
                    && !StringUtils.startsWith(AbstractHandler.getPathInfo(request), "/shiro-cas")) {
                ShiroUtil.loginAsGuest(request, response, subject2);
                subject2 = (WebSubject) ThreadContext.getSubject();

            } else if (!KeycloakUtil.checkSubject(subject2, (config, map) -> loginByKeycloakCredential(request, response, config, map))) {
                ShiroUtil.loginAsGuest(request, response, subject2);
                subject2 = (WebSubject) ThreadContext.getSubject();
            }
            return subject2;
        }
    }

    /**
     * Decodes the access_token entry; when claims come back, adds refresh_token (wrapped as a
     * RefreshToken), refresh_expires_in and the expiry in milliseconds, then hands the claims to
     * the pac4j processor. An empty decode leaves the request without a login.
     */
    protected void loginByKeycloakCredential(HttpServletRequest request, HttpServletResponse response,
            KeycloakConfig keycloakConfig,
            Map<String, String> tokens) {

        String accessToken = tokens.get("access_token");
        JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(accessToken);

        decodeJwtFromKeycloak.apply(keycloakConfig, jsonWebSignature, accessToken).ifPresent(claims -> {
            Map<String, Object> claimsMap = claims.getClaimsMap();
            if (tokens.containsKey("refresh_token")) {
                claimsMap.put("refresh_token", new RefreshToken(tokens.get("refresh_token")));
                claimsMap.put("refresh_expires_in", tokens.get("refresh_expires_in"));
            }
            try {
                // A malformed exp claim is ignored, so the claims map then has no expiration entry
                // while login still goes ahead.
                claimsMap.put("expiration", claims.getExpirationTime().getValueInMillis());
            } catch (MalformedClaimException ignored) {
            }
            pac4jSecurityProcessor.loginByKeycloakCredential(request, response, claimsMap);
        });
    }

    /**
     * Wraps the raw token as the access_token of a TokenResponse and logs in with it. A failed
     * login only unbinds the thread's subject, and the permission check below then decides the
     * outcome.
     */
    protected void loginByIPortalOidc(HttpServletRequest request, HttpServletResponse response, String token) {
        TokenResponse tokenResponse = new TokenResponse();
        tokenResponse.access_token = token;
        Subject subject = ShiroUtil.getSubject(request, response);

        try {
            subject.login(new IPortalOidcToken(tokenResponse));
        }catch (AuthenticationException e){
            logger.debug(e.getMessage(),e);
            ThreadContext.unbindSubject();
        }
        // The permission uses the URI without the extension of its last segment. For example, GET
        // /iserver/services/map.json checks resourceAccess:/iserver/services/map:GET.
        String requestPath = ShiroUtil.stripLastSegmentExtension(request.getRequestURI());
        String method = request.getMethod();
        // The login is kept only when the subject is authenticated and permitted for this resource
        // and method, and the request is then flagged with logout=true. Otherwise the subject is
        // logged out and unbound, so createSubject falls back to the default subject.
        if(subject.isAuthenticated() && subject.isPermitted("resourceAccess:" + requestPath + ":" + method)){
            request.setAttribute("logout","true");
        }else {
            subject.logout();
            ThreadContext.unbindSubject();
        }
    }

    @Override
    public void enviromentChanged() {
        // A failed re-initialisation is logged as a warning and not rethrown, so the filter keeps
        // the setup it already had.
        try {
            super.init();
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("MyShiroFilter.Exception"), e);
        }
    }

    public void doFilterInternal(ServletRequest servletRequest, ServletResponse servletResponse,
            FilterChain chain) throws ServletException, IOException {
        EnviromentAvailable enviromentAvailable = EnviromentAvailable.getEnviromentAvailable(getServletContext());
        // used() sits in finally so it runs even when the chain throws.
        try {
            enviromentAvailable.using();
            shiroFilterInternal(servletRequest, servletResponse, chain);
        } finally {
            enviromentAvailable.used();
        }
    }

    protected void shiroFilterInternal(ServletRequest servletRequest, ServletResponse servletResponse,
                                       final FilterChain chain)
            throws ServletException, IOException {
        Throwable t = null;
        try {
            final ServletRequest preparedRequest = prepareServletRequest(servletRequest, servletResponse, chain);
            final ServletResponse preparedResponse = prepareServletResponse(preparedRequest, servletResponse, chain);

            // Running the chain inside execute binds this subject to the thread for the whole
            // chain.
            final Subject subject = createSubject(preparedRequest, preparedResponse);
            // 对于WebSubject，必需调用updateSession来更新内嵌的逻辑Session的访问时间，防止sessionTimeOut的情况出现
            subject.execute(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    updateSessionLastAccessTime(preparedRequest, preparedResponse);
                    executeChain(preparedRequest, preparedResponse, chain);
                    return null;
                }
            });
        } catch (ExecutionException ex) {
            logger.debug("shiroFilterInternal ExecutionException ,and msg is " + ex.getMessage());
            t = ex.getCause();
        } catch (Exception ex) {
            logger.debug("shiroFilterInternal Exception ,and msg is " + ex.getMessage());
            t = ex;
        }
        if (t != null) {
            if (t instanceof ServletException) {
                throw (ServletException) t;
            }
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            String msg = "Filtered request failed.";
            throw new ServletException(msg, t);
        }
    }

    protected void executeChain(ServletRequest request, ServletResponse response, FilterChain origChain)
            throws IOException, ServletException {
        // Shiro resolves the filter chain configured for this request and falls back to origChain
        // when none is configured.
        FilterChain chain = getExecutionChain(request, response, origChain);
        chain.doFilter(request, response);
    }
}
