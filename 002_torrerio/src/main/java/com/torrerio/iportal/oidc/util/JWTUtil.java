/*
 * Builds a jose4j JWT consumer that skips audience checks, requires an exp claim and picks the
 * verification key from the JWK set by the token's kid header. When issuers are given, iss must
 * match one of them; otherwise iss is not required.
 */
package com.torrerio.iportal.oidc.util;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class JWTUtil {
    public static JwtConsumer getJwtConsumer(JsonWebKeySet jwks, String... iss) {
        JwtConsumerBuilder jwtConsumerBuilder = new JwtConsumerBuilder().
                setSkipDefaultAudienceValidation().
                setVerificationKeyResolver((jws, nestingContext) ->
                        jwks.findJsonWebKey(jws.getHeader("kid"), null, null, null).getKey()
                ).setRequireExpirationTime();
        if (iss != null && iss.length > 0) {
            jwtConsumerBuilder.setExpectedIssuers(true, iss);
        } else {
            jwtConsumerBuilder.setExpectedIssuer(false, null);
        }
        return jwtConsumerBuilder.build();
    }
}
