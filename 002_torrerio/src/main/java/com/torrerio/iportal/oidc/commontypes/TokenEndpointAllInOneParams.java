/*
 * Carries every token endpoint parameter for all grants in one flat object. The constructors of
 * TokenEndpointCommonParams and its subclasses copy out the fields for their own grant.
 */
package com.torrerio.iportal.oidc.commontypes;

/**
 * 客户端向 token 端点申请授权时的参数模型，不涉及Spring类和IServer类
 * 字段名使用下划线命名，与规范中的参数名一致
 */
public class TokenEndpointAllInOneParams {
    //common
    public String grant_type;
    public String client_id;
    public String client_secret;
    public String scope;
    public String authorization_details;

    //request
    public String  code;
    public String  redirect_uri;

    //refresh
    public String refresh_token;

    //token exchange
    public String subject_token;
    public String subject_token_type;
    public String  audience;
    public String  requested_token_type;
}
