/*
 * Parses, verifies and issues JWTs with jose4j. Keycloak tokens go through getJsonWebSignature and
 * then decodeJwtFromKeycloak, which fetches the RSA key named by the token's kid from the realm's
 * certs endpoint (cached in jwkCache). That method verifies against the realm issuer first and
 * then against the frontend-URL issuer. Tokens checked against a caller-supplied key go through
 * decodeJwt, which after verification also enforces a resource_access claim against the request
 * path and HTTP method. generateJWT signs tokens with the key held by JwkUtil. Most failures are
 * logged and come back as an empty Optional, null or an empty string.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;
import org.slf4j.cal10n.LocLogger;

public class JwtUtil {
    private JwtUtil() {

    }

    private static ResourceManager resourceManager
            = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(JwtUtil.class, resourceManager);


    /**
     * Read once when the class loads; a non-blank system property wins over the environment
     * variable, and the value is null when both are blank.
     */
    public static String frontendUrl = StringUtils.firstNonBlank(
            System.getProperty(JwtConstant.KEYCLOAK_FRONTEND_URL),
            System.getenv(JwtConstant.KEYCLOAK_FRONTEND_URL));
    /**
     * Compared case-insensitively against the token's alg, so unsigned tokens are refused whatever
     * their casing.
     */
    private static String noneAlgorithm = "none";


    /**
     * 按 kid 缓存从 keycloak 获取的 JSON Web Key
     */
    private static Map<String, JsonWebKey> jwkCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns null instead of throwing when the text cannot be parsed as a compact JWS; callers
     * pass that null on, and the decode methods treat it as no claims.
     */
    public static JsonWebSignature getJsonWebSignature(String jwt) {
        JsonWebSignature jsonWebSignature = null;

        try {
            jsonWebSignature = (JsonWebSignature) JsonWebSignature.fromCompactSerialization(jwt);
        } catch (JoseException e) {
            logger.debug("This is not a JWT format token");
        }

        return jsonWebSignature;
    }


    public static Optional<JwtClaims> decodeJwtFromKeycloak(KeycloakConfig keycloakConfig,
            JsonWebSignature jsonWebSignature, String jwt) {
        Optional<JwtClaims> jwtClaims = Optional.empty();

        // Any missing input, or an alg of none, ends the method before any network call and yields
        // an empty result.
        if (keycloakConfig != null
                && jsonWebSignature != null
                && StringUtils.isNotEmpty(jwt)
                && !noneAlgorithm.equalsIgnoreCase(jsonWebSignature.getHeader("alg"))) {
            JsonWebKey fetchedKey = fetchJsonWebKey(keycloakConfig, jsonWebSignature);
            // Only RSA keys are accepted; a key of another type, or no key at all, leaves the
            // result empty.
            RsaJsonWebKey key = fetchedKey instanceof RsaJsonWebKey ? (RsaJsonWebKey) fetchedKey : null;
            if (key != null) {
                PublicKey publicKey = key.getPublicKey();
                if (publicKey != null) {
                    // The first attempt expects the issuer <baseUri>/realms/<realm>; with realm
                    // demo this is <baseUri>/realms/demo.
                    jwtClaims = verifyJwtWithIssuer(jwt, publicKey,
                            jsonWebSignature.getHeader("alg"),
                            keycloakConfig.getBaseUri() + "/realms/" + keycloakConfig.getRealm(),
                            keycloakConfig.getMaxClockSkew());
                    if (jwtClaims.isPresent()) {
                        return jwtClaims;
                    }

                    // A second attempt runs only when frontendUrl is set, for tokens whose iss
                    // carries the frontend address instead of baseUri; its result is returned even
                    // when it is empty.
                    if (StringUtils.isNotBlank(frontendUrl)) {
                        jwtClaims = verifyJwtWithIssuer(jwt, publicKey,
                                jsonWebSignature.getHeader("alg"),
                                frontendUrl + "/realms/" + keycloakConfig.getRealm(),
                                keycloakConfig.getMaxClockSkew());
                    }
                }
            }
        }

        return jwtClaims;
    }

    /**
     * Wraps the single issuer into an array; a blank issuer becomes null, which makes verifyJwt
     * return empty.
     */
    private static Optional<JwtClaims> verifyJwtWithIssuer(String jwt, PublicKey publicKey,
            String algorithm, String issuer, int maxClockSkew) {
        return verifyJwt(jwt, publicKey, algorithm,
                StringUtils.isNotBlank(issuer) ? new String[] {issuer} : null, maxClockSkew);
    }

    private static Optional<JwtClaims> verifyJwt(String jwt,
            PublicKey publicKey,
            String algorithm,
            String[] issuers,
            int maxClockSkew) {
        Optional<JwtClaims> jwtClaims = Optional.empty();

        // A null key, a null issuer array or an empty token gives an empty result without any
        // parsing.
        if (ObjectUtils.allNotNull(publicKey, issuers) && StringUtils.isNotEmpty(jwt)) {
            // The consumer requires a sub claim, an exp claim, an iss equal to one of the issuers,
            // a valid signature by publicKey and the given algorithm; audience is not checked. The
            // skew is in seconds, so with 30 a token that expired 20 seconds ago still passes.
            JwtConsumer firstJwtConsumer = new JwtConsumerBuilder()
                    .setSkipDefaultAudienceValidation()
                    .setAllowedClockSkewInSeconds(maxClockSkew)
                    .setRequireSubject()
                    .setExpectedIssuers(true, issuers)
                    .setVerificationKey(publicKey)
                    .setJwsAlgorithmConstraints(new AlgorithmConstraints(
                            AlgorithmConstraints.ConstraintType.WHITELIST,
                            algorithm))
                    .setRequireExpirationTime()
                    .build();
            try {
                jwtClaims = Optional.of(firstJwtConsumer.processToClaims(jwt));
            } catch (InvalidJwtException e) {
                logger.debug("Invalid JWT!", e);
                // For expired tokens the expiry time is taken from the failed context for the
                // debug log; a malformed exp is only logged, and the result stays empty.
                if (e.hasExpired()) {
                    try {
                        logger.debug("JWT expired at "
                                + e.getJwtContext().getJwtClaims().getExpirationTime());
                    } catch (MalformedClaimException e1) {
                        logger.debug(e1.getMessage(), e1);
                    }
                }
            }
        }

        return jwtClaims;
    }

    /**
     * Single-issuer convenience; a blank issuer turns into a null array, so verification yields
     * empty.
     */
    public static Optional<JwtClaims> decodeJwt(String jwt, PublicKey publicKey,
            String algorithm,
            String issuer,
            int maxClockSkew,
            HttpServletRequest httpServletRequest) {
        return decodeJwt(jwt, publicKey, algorithm,
                StringUtils.isNotBlank(issuer) ? new String[] {issuer} : null,
                maxClockSkew,
                httpServletRequest);
    }

    /**
     * Verifies the token, then applies resource_access when that claim is present. Without the
     * claim, valid claims are returned as they are. With the claim, a null request, a non-map
     * value or an empty map gives an empty result, and otherwise the request must match one of its
     * entries.
     */
    public static Optional<JwtClaims> decodeJwt(String jwt, PublicKey publicKey,
            String algorithm,
            String[] issuers,
            int maxClockSkew,
            HttpServletRequest httpServletRequest) {
        if (noneAlgorithm.equalsIgnoreCase(algorithm)) {
            return Optional.empty();
        }

        Optional<JwtClaims> jwtClaims = verifyJwt(jwt, publicKey, algorithm, issuers, maxClockSkew);
        if (jwtClaims.isPresent()) {
            Object resourceAccessObj =
                    jwtClaims.get().getClaimValue(JwtConstant.CLAIM_RESOURCE_ACCESS);
            if (resourceAccessObj != null) {
                if (httpServletRequest != null
                        && resourceAccessObj instanceof Map
                        && !((Map<?, ?>) resourceAccessObj).isEmpty()) {
                    String requestPath = ShiroUtil.stripLastSegmentExtension(httpServletRequest.getRequestURI());
                    String requestMethod = httpServletRequest.getMethod();

                    // Round-trips the generic claim value through JSON to get a typed map shaped
                    // like {pathRegex: {"methods": [httpMethod, ...]}}.
                    Map<String, Map<String, List<String>>> accessResources =
                            JSON.parseObject(JSON.toJSONString(resourceAccessObj),
                                    new TypeReference<Map<String, Map<String, List<String>>>>() {
                                    });

                    // The first entry whose pattern matches decides the outcome; if no entry
                    // matches, the loop ends and the result is empty.
                    for (Map.Entry<String, Map<String, List<String>>> entry : accessResources
                            .entrySet()) {
                        // Each key is compiled as a regular expression and must match the whole
                        // path returned by ShiroUtil.stripLastSegmentExtension, because matches()
                        // is used rather than find().
                        Pattern pattern = Pattern.compile(entry.getKey());
                        Matcher matcher = pattern.matcher(requestPath);
                        if (matcher.matches()) {
                            Map<String, List<String>> methodMap = entry.getValue();
                            if (methodMap != null && !methodMap.isEmpty()) {
                                List<String> methods =
                                        methodMap.get(JwtConstant.CLAIM_METHODS);
                                // A missing methods list allows every method; otherwise the
                                // request method must appear exactly as listed. With {"/api/.*":
                                // {"methods": ["GET"]}}, GET /api/x returns the claims and POST
                                // /api/x returns empty.
                                if (methods == null || methods.contains(requestMethod)) {
                                    return jwtClaims;
                                } else {
                                    return Optional.empty();
                                }
                            }

                            // A matching entry with a null or empty method map allows every
                            // method.
                            return jwtClaims;
                        }
                    }
                }

                // do not decode token
                return Optional.empty();
            } else {
                return jwtClaims;
            }
        }

        return jwtClaims;
    }

    /**
     * Looks up the key by the token's kid in jwkCache first. On a miss, it downloads the realm's
     * JWKS and selects a key by the kid, kty, use and alg header values.
     */
    private static JsonWebKey fetchJsonWebKey(KeycloakConfig keycloakConfig,
            JsonWebSignature jsonWebSignature) {
        JsonWebKey jsonWebKey;
        String kid = jsonWebSignature.getHeader("kid");
        jsonWebKey = jwkCache.get(kid);

        if (jsonWebKey == null) {
            String certsUrl = keycloakConfig.getBaseUri()
                    + "/realms/"
                    + keycloakConfig.getRealm()
                    + "/protocol/openid-connect/certs";
            String kty = jsonWebSignature.getHeader("kty");
            String alg = jsonWebSignature.getHeader("alg");
            String use = jsonWebSignature.getHeader("use");

            try {
                // Blocking read of the certs URL; I/O, URI and JOSE errors are logged as warnings,
                // and the method then returns null.
                String jwks = IOUtils.toString(new URI(certsUrl), "utf-8");
                if (StringUtils.isNotEmpty(jwks)) {
                    jsonWebKey = new JsonWebKeySet(jwks).findJsonWebKey(kid, kty, use, alg);
                    // The lookup result is cached even when it is null, but a null entry reads as
                    // a miss, so the next call downloads the set again.
                    jwkCache.put(kid, jsonWebKey);
                }
            } catch (IOException | URISyntaxException | JoseException e) {
                logger.warn(e.getMessage(), e);
            }
        }

        return jsonWebKey;
    }

    /**
     * Signs with the JwkUtil singleton's private key and key id, using the internal issuer;
     * returns an empty string when JwkUtil has not been initialised.
     */
    public static String generateJWT(String subject, float expiredMinutes, Map<String, Object> claims) {
        JwkUtil jwkUtil = JwkUtil.getInstance();
        return jwkUtil.isInitialized() ? generateJWT(jwkUtil.getPrivateKey(), jwkUtil.getJwkId(),
                JwtConstant.INTERNAL_JWT_ISSUER,
                subject, expiredMinutes, claims) : "";
    }

    public static String generateJWT(PrivateKey signKey, String signKeyId, String iss, String subject,
            float expiredMinutes) {
        return generateJWT(signKey, signKeyId, iss, subject, expiredMinutes, null);
    }

    /**
     * Sets iss, sub, a preferred_username equal to the subject, exp (now plus expiredMinutes, so
     * 0.5 gives 30 seconds), a generated jti and iat. Extra claims are applied afterwards, so one
     * named like a standard claim, such as sub, overwrites it.
     */
    public static String generateJWT(PrivateKey signKey, String signKeyId, String iss, String subject,
            float expiredMinutes, Map<String, Object> claims) {
        JwtClaims jwtClaims = new JwtClaims();
        jwtClaims.setIssuer(iss);
        jwtClaims.setSubject(subject);
        jwtClaims.setClaim(JwtConstant.CLAIM_PREFERRED_USERNAME, subject);
        jwtClaims.setExpirationTimeMinutesInTheFuture(expiredMinutes);
        jwtClaims.setGeneratedJwtId();
        jwtClaims.setIssuedAtToNow();

        if (claims != null && claims.size() > 0) {
            claims.forEach(jwtClaims::setClaim);
        }

        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(jwtClaims.toJson());
        jws.setKey(signKey);
        jws.setKeyIdHeaderValue(signKeyId);
        jws.setHeader("typ", "JWT");
        // The header always says RS256 and typ JWT, with kid set to signKeyId. A serialization
        // failure is logged and returns null.
        jws.setAlgorithmHeaderValue("RS256");

        String jwt = null;
        try {
            jwt = jws.getCompactSerialization();
        } catch (JoseException e) {
            logger.debug(e.getMessage(), e);
        }

        return jwt;
    }
}
