package com.torrerio.iportal.oidc.components;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwt.JwtClaims;

/**
 * Supplies the key set that signs tokens here and decodes tokens against it.
 */
public interface IJwksComponent {

    /**
     * 获取 iportal oidc 的jwk 证书
     *
     * @return
     */
    JsonWebKeySet getJwks();

    /**
     * 获取jwt token 中的所有claims
     *
     * @param jwt
     * @return
     */
    JwtClaims decodeJwt(String jwt, String iss);
}
