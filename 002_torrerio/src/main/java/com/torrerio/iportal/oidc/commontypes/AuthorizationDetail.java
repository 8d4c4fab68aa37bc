/*
 * Base fine-grained authorization detail, carrying only its type; CustomAuthorizationDetail adds
 * the concrete fields.
 */
package com.torrerio.iportal.oidc.commontypes;

public class AuthorizationDetail {
    public String type;
}
