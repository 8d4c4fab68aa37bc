/*
 * Holds helpers for the OIDC server: reading query parameters, deriving the issuer URL from the
 * request, minting access, refresh and ID tokens through JwtUtil, and checking clients, redirect
 * URIs and HTTP Basic credentials. Token methods combine fixed claims with caller-supplied ones,
 * and access tokens get a resource_access claim when the scope text contains publish. Every token
 * lifetime passes through the same division by 60 before it reaches JwtUtil.
 */
package com.torrerio.iportal.oidc.util;

import com.google.common.collect.Maps;
import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.ConfidentialClientInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.JwtUtil;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class Tool {
    public static final String METHODS = "methods";
    private static final String BASIC_PREFIX = "Basic ";
    private static final String AUTHORIZATION_HEADER = "Authorization";

    public static Map<String, String> buildUrlParameter(HttpServletRequest request) {
        String query1 = request.getQueryString();
        // A blank or missing query returns a new, mutable, empty map instead of calling the
        // parser.
        return StringUtils.isNotBlank(query1) ? HttpUtil.getURLParameters(query1) : new HashMap<>();
    }

    public static String getIss(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath() + "/auth";
    }


    public static String createAccessToken(String scope, String id, int duration, Map<String, Object> customClaims) {
        // perms 单独处理
        Map<String, Object> perms = getResourceAccessClaims(scope);
        // Custom claims are applied after resource_access, so they can replace it, and scope is
        // written last so the argument always wins.
        perms.putAll(customClaims);
        perms.put("scope", scope);
        // The integer duration is divided by 60 as a float, so 3600 becomes 60.0 and 90 becomes
        // 1.5.
        return JwtUtil.generateJWT(id, (float) (duration / 60.0), perms);
    }

    /**
     * scope 中包含 publish 时, 将 resource_access 加入 claim
     *
     * @param scope space separated scope string
     * @return allowed claims for access token
     */
    protected static Map<String, Object> getResourceAccessClaims(String scope) {
        Map<String, Object> result = Maps.newHashMap();
        // This is a substring test on the whole scope string, not a match on each space-separated
        // token.
        if (scope.contains("publish")) {
            Map<String, Map<String, List<String>>> serviceInfo = buildResourceAccess();
            result.put("resource_access", serviceInfo);
        }
        return result;
    }

    /**
     * Builds a new map on each call. The get and post method maps are each shared by the path
     * entries that use them.
     */
    private static Map<String, Map<String, List<String>>> buildResourceAccess() {
        Map<String, Map<String, List<String>>> result = Maps.newHashMap();
        Map<String, List<String>> get = new HashMap<>();
        get.put(METHODS, Collections.singletonList("GET"));
        Map<String, List<String>> post = new HashMap<>();
        post.put(METHODS, Collections.singletonList("POST"));
        // providers
        result.put("/iserver/manager/providers", post);
        // components
        result.put("/iserver/manager/components", post);
        // instance
        result.put("/iserver/manager/instances", get);
        // authorize
        result.put("/iserver/manager/instances/authorize", post);
        return result;
    }

    public static String createRefreshToken(String id, int duration, Map<String, Object> customClaims) {
        return JwtUtil.generateJWT(id, (float) (duration / 60.0), customClaims);
    }

    /**
     * Null arguments are stored as null values, because a HashMap accepts them.
     */
    public static Map<String, Object> getCustomClaims(String iss, String azp, String aud, String jti, String sid) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("iss", iss);
        claims.put("azp", azp);
        claims.put("aud", aud);
        claims.put("jti", jti);
        claims.put("sid", sid);
        return claims;
    }

    public static String createIdToken(String id, long authTimeInMillis, String iss, String clientId, String nonce, int duration) {
        float interval = (float) (duration / 60.0);

        Map<String, Object> claims = new HashMap<>();
        claims.put("iss", iss);
        if (authTimeInMillis > 0) {
            // The caller's millisecond time is stored as whole seconds, e.g. 1500 ms becomes 1. A
            // value of 0 or below leaves auth_time out.
            claims.put("auth_time", authTimeInMillis / 1000);
        }
        claims.put("azp", clientId);
        // azp and aud both hold the client id.
        claims.put("aud", clientId);
        if (StringUtils.isNotBlank(nonce)) {
            claims.put("nonce", nonce);
        }

        return JwtUtil.generateJWT(id, interval, claims);
    }


    public static boolean checkClient(ClientInfo clientInfo, String clientSecret) {
        // Public clients pass without a secret. Any other client is cast to the confidential type,
        // and its stored secret must equal the given one, so a null argument fails.
        return clientInfo != null && (clientInfo.publicClient || ((ConfidentialClientInfo) clientInfo).clientSecret.equals(clientSecret));
    }


    public static boolean checkRedirectUri(List<String> allowedRedirectUris, String redirectUri) {
        //TODO how to do escape
        // * 代表该client不提供站点白名单
        return allowedRedirectUris.contains("*") || allowedRedirectUris.stream().anyMatch(redirectUri::equals);
    }

    public static AbstractMap.SimpleEntry<String, String> parseClientIDAndSecret(HttpServletRequest request) {
        String header = request.getHeader(AUTHORIZATION_HEADER);
        // The prefix check is case-sensitive, and a missing or non-Basic header ends the request
        // with 400 invalid_client.
        if (StringUtils.isBlank(header) || !header.startsWith(BASIC_PREFIX)) {
            throw new HttpException(400, "invalid_client");
        }
        header = header.substring(BASIC_PREFIX.length());
        String decodeBasic = new String(Base64.decodeBase64(header), StandardCharsets.UTF_8);
        // The split is on the first colon only, so a secret may itself contain colons, e.g. id:a:b
        // gives id and a:b.
        String[] split = decodeBasic.split(":", 2);
        String clientID = split[0];
        String clientSecret = "";
        // Credentials without a colon yield the whole decoded text as the id and an empty secret.
        if (split.length == 2) {
            clientSecret = split[1];
        }
        return new AbstractMap.SimpleEntry<>(clientID, clientSecret);
    }
}
