/*
 * Wraps the claims of a decoded JWT as a serializable principal whose name is read from one
 * configurable claim.
 */
package com.torrerio.services.security;

import java.io.Serializable;
import java.security.Principal;

import javax.security.auth.Subject;

import org.jose4j.jwt.JwtClaims;

/**
 * iportal原生身份验证主体
 *
 */
public class IPortalOidcPrincipal implements Serializable, Principal {

    private String principalNameAttribute = "preferred_username";
    private JwtClaims jwtClaims;

    public JwtClaims getJwtClaims() {
        return jwtClaims;
    }

    public void setJwtClaims(JwtClaims jwtClaims) {
        this.jwtClaims = jwtClaims;
    }

    public IPortalOidcPrincipal(JwtClaims jwtClaims) {
        this.jwtClaims = jwtClaims;
    }

    /**
     * 构造函数
     *
     * @param principalNameAttribute 身份主体名称所在的声明名
     * @param jwtClaims              JWT 声明
     */
    public IPortalOidcPrincipal(String principalNameAttribute, JwtClaims jwtClaims) {
        this.principalNameAttribute = principalNameAttribute;
        this.jwtClaims = jwtClaims;
    }

    /**
     * Reads the claim named by principalNameAttribute, which is preferred_username unless the
     * two-argument constructor set another; the claims must be non-null before this is called.
     */
    @Override
    public String getName() {
        return this.jwtClaims.getClaimValueAsString(this.principalNameAttribute);
    }

    @Override
    public boolean implies(Subject subject) {
        // Keeps the default behaviour: true only when the subject's principal set contains this
        // principal.
        return Principal.super.implies(subject);
    }

}
