/*
 * Builds the Shiro subject for each request from a token when the request carries one, and
 * otherwise falls back to the default ShiroFilter subject creation. A token whose kid matches the
 * local JwkUtil key is checked against that public key. A kid owned by a registered OIDC client is
 * logged in directly and kept only when it holds the resourceAccess permission for the request
 * path and method. Any other kid is decoded through keycloakConfig when that is enabled. Unless
 * the OIDC branch returns early, a GuestToken login follows, named by the preferred_username claim
 * or GUEST, and every branch binds the resulting subject to ThreadContext before returning it.
 */
package com.torrerio.iportal.proxy;

import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.IPortalOidcToken;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.oidc.iportal.IPortalOidcClientUtils;

import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.shiro.web.subject.WebSubject;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MyShiroFilter extends ShiroFilter {

    /**
     * Stays null until setKeycloakConfig is called, and while it is null the keycloakConfig
     * decoding branch is skipped.
     */
    private KeycloakConfig keycloakConfig = null;
    /**
     * These initializers run when the filter is constructed, so the database context and its bean
     * factory must already be available then; the cast fails if the propertiesComponent bean has
     * another type.
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    private ClassPathXmlApplicationContext beanFactory = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();
    private PropertiesComponent propertiesComponent = (PropertiesComponent) beanFactory.getBean("propertiesComponent");

    public void setKeycloakConfig(KeycloakConfig keycloakConfig) {
        this.keycloakConfig = keycloakConfig;
    }

    @Override
    protected WebSubject createSubject(ServletRequest request, ServletResponse response) {
        // Both casts assume an HTTP request and response; any other kind throws ClassCastException
        // here.
        HttpServletRequest servletRequest = (HttpServletRequest) request;
        HttpServletResponse servletResponse = (HttpServletResponse) response;
        String token = TokenRequestUtil.getToken(servletRequest);
        if (StringUtils.isNotEmpty(token)) {
            JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(token);
            String username = "GUEST";
            // A token that JwtUtil cannot turn into a signature skips every check, so the guest
            // login below uses GUEST.
            if (null != jsonWebSignature) {
                JwkUtil instance = JwkUtil.getInstance();
                // JwkUtil is a shared singleton, so the first token to reach this point loads the
                // key settings once for all later requests.
                if (!instance.isInitialized()) {
                    instance.init(propertiesComponent.getJsonWebTokenSettingContent());
                }
                Optional<JwtClaims> optional = Optional.empty();
                String kid = jsonWebSignature.getHeader("kid");
                // StringUtils.equals is null-safe, so a token without a kid header matches here
                // only when getJwkId is also null.
                if (StringUtils.equals(kid, instance.getJwkId())) {
                    String alg = jsonWebSignature.getHeader("alg");
                    // A rejected algorithm leaves optional empty, so the token still ends in a
                    // GUEST login rather than an error.
                    if (isPublicKeyAlgorithm(alg)) {
                        optional = JwtUtil.decodeJwt(token, instance.getPublicKey(), alg, "https://www.vendor.example", 0, servletRequest);
                    }
                } else if (null != IPortalOidcClientUtils.findClientByKid(kid)) {
                    // A kid owned by a registered OIDC client logs in through Shiro with the raw
                    // token as the access token. If that login does not stay authenticated, optional
                    // is still empty, so the guest login below runs.
                    TokenResponse keycloakResponse = new TokenResponse();
                    keycloakResponse.access_token = token;
                    Subject subject = ShiroUtil.getSubject(servletRequest, servletResponse);
                    try {
                        subject.login(new IPortalOidcToken(keycloakResponse));
                        // The last segment's extension is dropped, e.g. "/web/maps.json" with GET gives
                        // "resourceAccess:/web/maps:GET". Otherwise the URI is used whole.
                        String requestUrl = ShiroUtil.stripLastSegmentExtension(servletRequest.getRequestURI());
                        String requestMethod = servletRequest.getMethod();
                        String permissionStr = "resourceAccess:" + requestUrl + ":" + requestMethod;
                        //无访问该接口的权限时退出登录
                        if (!subject.isPermitted(permissionStr)) {
                            subject.logout();
                        }
                    } catch (AuthenticationException e) {
                        //认证失败时解绑之前的WebSubject
                        ThreadContext.unbindSubject();
                    }
                    // This check comes after the possible logout, so a login that lacks the
                    // permission falls through to the else branch.
                    if (subject.isAuthenticated()) { //认证成功时设置logout属性
                        servletRequest.setAttribute("logout", "true");
                        ThreadContext.bind(subject);
                        return (WebSubject) ThreadContext.getSubject();
                    } else {
                        //去除认证失败的subject
                        subject.logout();
                        ThreadContext.unbindSubject();
                    }
                } else if (keycloakConfig != null && keycloakConfig.isEnable()) {
                    optional = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jsonWebSignature, token);
                }

                // The claim is cast to String, so a non-string preferred_username throws
                // ClassCastException.
                if (optional.isPresent() && null != optional.get().getClaimValue("preferred_username")) {
                    username = (String) optional.get().getClaimValue("preferred_username");
                }
            }
            // This login runs when a token was sent and no OIDC login succeeded above, even when
            // the token could not be verified. In that case the name is GUEST.
            BuiltInToken guestToken = new GuestToken(username);
            // lookupPermission and lookupRole return the token, which is why the result is
            // assigned back before login.
            guestToken = guestToken.lookupPermission(true).lookupRole(true);
            Subject subject = ShiroUtil.getSubject(servletRequest, servletResponse);
            // AuthenticationException is not caught here, so a failed guest login propagates out
            // of createSubject.
            subject.login(guestToken);
            ThreadContext.bind(subject);
            return (WebSubject) ThreadContext.getSubject();
        } else {
            WebSubject subject = super.createSubject(servletRequest, servletResponse);
            ThreadContext.bind(subject);
            return subject;
        }
    }

    /**
     * Rejects blank names, "none" and the three HMAC algorithms, ignoring case, so "hs256" fails
     * as well; any other name, such as RS256, passes and is used with the public key.
     */
    private static boolean isPublicKeyAlgorithm(String alg) {
        return StringUtils.isNotBlank(alg)
                && !StringUtils.equalsIgnoreCase(alg, AlgorithmIdentifiers.NONE)
                && !StringUtils.equalsIgnoreCase(alg, AlgorithmIdentifiers.HMAC_SHA256)
                && !StringUtils.equalsIgnoreCase(alg, AlgorithmIdentifiers.HMAC_SHA384)
                && !StringUtils.equalsIgnoreCase(alg, AlgorithmIdentifiers.HMAC_SHA512);
    }

    /**
     * Exists only so that a BuiltInToken can be built from a plain username.
     */
    private static class GuestToken extends BuiltInToken {
        private static final long serialVersionUID = -6743069620534142010L;

        private GuestToken(String username) {
            super(username);
        }

    }
}
