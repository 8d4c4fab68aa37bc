/*
 * Holds one RS256 RSA key, taken from the JwkUtil singleton, as a JSON Web Key Set and uses it to
 * check incoming JWTs. getJwks builds the set on first use and keeps it in a field. decodeJwt
 * passes that set and the expected issuer to JWTUtil to get a consumer, and maps any processing
 * failure to HTTP 400.
 */
package com.torrerio.iportal.oidc.components.impl;

import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.util.JWTUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.JwkUtil;

import java.security.interfaces.RSAPublicKey;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.springframework.stereotype.Service;

@Service("jwksComponent")
public class JwksComponentImpl implements IJwksComponent {

    /**
     * Null until getJwks or initJWKs first runs; each initJWKs call replaces it.
     */
    private JsonWebKeySet jwks = null;

    @Override
    public JsonWebKeySet getJwks() {
        if (jwks == null) {
            initJWKs();
        }
        return jwks;
    }

    protected JsonWebKeySet initJWKs() {

        RsaJsonWebKey rsaJsonWebKey = new RsaJsonWebKey((RSAPublicKey) JwkUtil.getInstance().getPublicKey());
        rsaJsonWebKey.setAlgorithm("RS256");
        rsaJsonWebKey.setKeyId(JwkUtil.getInstance().getJwkId());
        // The private key is attached as well, so anyone handed this set, such as the OIDC client
        // built at startup, holds both halves of the key pair.
        rsaJsonWebKey.setPrivateKey(JwkUtil.getInstance().getPrivateKey());
        JsonWebKeySet jsonWebKeySet = new JsonWebKeySet(rsaJsonWebKey);
        this.jwks = jsonWebKeySet;
        return jsonWebKeySet;
    }

    @Override
    public JwtClaims decodeJwt(String jwt, String iss) {
        JwtConsumer consumer = JWTUtil.getJwtConsumer(getJwks(), iss);
        try {
            return consumer.processToClaims(jwt);
        } catch (InvalidJwtException e) {
            // The exception detail is dropped; callers only see the fixed message.
            throw new HttpException(400, "Invalid token");
        }
    }
}
