/*
 * OpenID Provider discovery metadata; the snake_case field names match the metadata keys, so the
 * object can be written out as the discovery document field for field.
 */
package com.torrerio.iportal.oidc.commontypes;

/**
 * OpenID Provider 配置信息，字段名与规范中的元数据名一致
 */
public class OpenIDConfiguration {
    public String issuer;
    public String authorization_endpoint;
    public String token_endpoint;
    public String userinfo_endpoint;
    public String token_revocation_endpoint;
    public String introspection_endpoint;
    public String jwks_uri;
    /**
     * The *_supported fields are String arrays, the same type as the *_SUPPORTED arrays in
     * Constant.
     */
    public String[] grant_types_supported;
    public String[] response_types_supported;
    public String[] claims_supported;
    public String[] claim_types_supported;
    public String[] scopes_supported;

    public String[] code_challenge_methods_supported;

}
