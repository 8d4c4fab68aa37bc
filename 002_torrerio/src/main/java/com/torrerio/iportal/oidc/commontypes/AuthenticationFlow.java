/*
 * Names the three OpenID Connect flows: authorization code, implicit and hybrid.
 */
package com.torrerio.iportal.oidc.commontypes;

public enum AuthenticationFlow {
    AUTHORIZATION_CODE_FLOW,
    IMPLICIT_CODE_FLOW,
    HYBRID_FLOW;
}
