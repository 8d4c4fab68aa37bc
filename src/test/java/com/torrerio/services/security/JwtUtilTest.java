/*
 * Signs a token with a freshly generated 2048-bit RSA key, then asks JwtUtil.decodeJwt to verify
 * it with the public key, RS256 and the same issuer against two proxied requests, reading a
 * present result as acceptance. sign builds the claims and their compact serialization; request
 * builds an HttpServletRequest proxy that answers only the URI and the method.
 */
package com.torrerio.services.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.Test;

/**
 * A token whose resource_access claim names one service is accepted only for that service.
 */
public class JwtUtilTest {

    private static final String ISSUER = "https://issuer.example";

    @Test
    public void resourceAccessOfOneServiceDoesNotCoverAServiceWhoseNameHasADot() throws Exception {
        RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
        // The methods claim allows only GET and both requests report GET, so the two calls differ
        // in their URI alone.
        Map<String, List<String>> getOnly = Collections.singletonMap(JwtConstant.CLAIM_METHODS, Arrays.asList("GET"));
        String jwt = sign(key, Collections.singletonMap("/iserver/services/map-world", getOnly));

        // Both URIs start with the claimed path; the first adds ".json", the second
        // ".v2/rest/maps", so a plain string-prefix test would pass both and the second assertion
        // would fail.
        assertTrue(JwtUtil.decodeJwt(jwt, key.getPublicKey(), AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 0,
                request("/iserver/services/map-world.json")).isPresent());
        assertFalse(JwtUtil.decodeJwt(jwt, key.getPublicKey(), AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 0,
                request("/iserver/services/map-world.v2/rest/maps")).isPresent());
    }

    private static String sign(RsaJsonWebKey key, Map<String, ?> resourceAccess) throws Exception {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(ISSUER);
        claims.setSubject("alice");
        claims.setExpirationTimeMinutesInTheFuture(10);
        claims.setClaim(JwtConstant.CLAIM_RESOURCE_ACCESS, resourceAccess);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key.getPrivateKey());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }

    /**
     * Every method other than getRequestURI and getMethod answers null, so a call to one with a
     * primitive return type would throw NullPointerException.
     */
    private static HttpServletRequest request(String uri) {
        return (HttpServletRequest) Proxy.newProxyInstance(JwtUtilTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    if ("getRequestURI".equals(method.getName())) {
                        return uri;
                    }
                    return "getMethod".equals(method.getName()) ? "GET" : null;
                });
    }
}
