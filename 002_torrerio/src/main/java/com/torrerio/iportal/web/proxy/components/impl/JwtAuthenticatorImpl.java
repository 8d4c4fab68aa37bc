/*
 * Authenticates a proxy request from a JSON Web Token read from the request. The signature header
 * is parsed first. Claims are then decoded either with the locally configured key, when the
 * header's key id matches it, or through Keycloak when a config has been set. The
 * preferred_username claim names the user. That user is then either built fresh, when the wrapped
 * cache is the no-cache implementation, or looked up through the cache and the security Manager.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyNoCacheComponentImpl;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.User;

import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户认证通过jsonWebToken 进行
 */
@Service("jwtAuthenticatorImpl")
public class JwtAuthenticatorImpl implements UserAuthenticator {

    @Resource(name = "proxyCacheComponentWrapper")
    private ProxyCacheComponent cacheComponent;

    @Autowired()
    private PropertiesComponent propertiesComponent;

    /**
     * Null unless setKeycloakConfig is called. While it is null or disabled, a token whose key id
     * differs from the local key is not decoded, so it keeps the GUEST name.
     */
    private KeycloakConfig keycloakConfig = null;

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {
        User user = resolveUser(request);
        if (user == null) {
            return null;
        }

        return new AccessProfile(user);
    }

    private User resolveUser(HttpServletRequest request) {
        String token = TokenRequestUtil.getToken(request);
        if (StringUtils.isBlank(token)) {
            return null;
        }

        // When parsing gives null, control skips to the final return null and no profile is built.
        JsonWebSignature jsonWebSignature = JwtUtil.getJsonWebSignature(token);
        if (jsonWebSignature != null) {
            // Kept when decoding yields nothing or the claim is absent, so a parsable token
            // without a readable username still resolves to GUEST rather than null.
            String userName = "GUEST";
            JwkUtil jwkUtil = JwkUtil.getInstance();
            // The key utility is a shared singleton, initialized from the properties by the first
            // request that reaches here; later requests reuse its key id and public key.
            if (!jwkUtil.isInitialized()) {
                jwkUtil.init(propertiesComponent.getJsonWebTokenSettingContent());
            }
            Optional<JwtClaims> jwtClaims = Optional.empty();

            if (StringUtils.equals(jsonWebSignature.getHeader("kid"), jwkUtil.getJwkId())) {
                jwtClaims = JwtUtil.decodeJwt(token, jwkUtil.getPublicKey(), jsonWebSignature.getHeader("alg"), "https://www.vendor.example", 0, request);
            } else if (keycloakConfig != null && keycloakConfig.isEnable()) {
                jwtClaims = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jsonWebSignature, token);
            }
            if (jwtClaims.isPresent() && jwtClaims.get().getClaimValue("preferred_username") != null) {
                userName = (String) jwtClaims.get().getClaimValue("preferred_username");
            }
            // 不缓存，则不从缓存取用户
            if (cacheComponent instanceof ProxyCacheComponentWrapper && ((ProxyCacheComponentWrapper) cacheComponent).getProxyCacheComponent() instanceof ProxyNoCacheComponentImpl) {
                User user = new User();
                user.name = userName;
                return user;
            } else {
                return loadUser(userName);
            }
        }
        return null;
    }

    private User loadUser(String userName) {
        if (StringUtils.isBlank(userName)) {
            // 没有用户名
            return null;
        }

        // Cache first, then the Manager singleton. Only a found user is cached, so an unknown name
        // is looked up again on every request and yields null, which makes authenticate return
        // null.
        User user = cacheComponent.getUser(userName);
        if (user == null) {
            // load user
            user = Manager.getInstance().getUser(userName);
            if (user != null) {
                cacheComponent.addUser(userName, user);
            }
        }
        return user;
    }

    public void setKeycloakConfig(KeycloakConfig kcConfig) {
        this.keycloakConfig = kcConfig;
    }
}
