/*
 * Holds the string values this OpenID Connect provider shares: endpoint path segments, grant,
 * response and token types, claim and scope names, PKCE methods, HTTP timeouts and OAuth error
 * codes. The *_SUPPORTED arrays collect subsets of these values and have the same String[] shape
 * as the metadata lists in OpenIDConfiguration. Every member is static final and the class cannot
 * be instantiated.
 */
package com.torrerio.iportal.oidc.commontypes;

public class Constant {
    /**
     * A private constructor stops instantiation, so the class is used only through its static
     * fields.
     */
    private Constant(){}

    /**
     * Path segments for the provider's endpoints; OpenIDConfiguration has a matching field for
     * each endpoint URL.
     */
    public static final String PATH_AUTH = "/auth";
    public static final String PATH_WELL_KNOWN = "/.well-known";
    public static final String PATH_OPENID_CONFIGURATION = "/openid-configuration";
    public static final String PATH_PROTOCOL = "/protocol";
    public static final String PATH_PROTOCOL_OPENID = "/openid-connect";
    public static final String PATH_TOKEN = "/token";
    public static final String PATH_JWKS = "/certs";
    public static final String PATH_USERINFO = "/userinfo";
    public static final String PATH_TOKEN_REVOKE = "/revoke";
    public static final String PATH_INTROSPECTION ="/introspect";

    /**grant_types*/
    public static final String GRANT_TYPES_AUTHORIZATION_CODE = "authorization_code";
    public static final String GRANT_TYPES_IMPLICIT = "implicit";
    public static final String GRANT_TYPES_REFRESH_TOKEN = "refresh_token";
    /**
     * The token-exchange grant is the standard URN; CookieGrantsParams uses the cookie URN below,
     * which follows the same prefix.
     */
    public static final String GRANT_TYPES_TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange";
    public static final String GRANT_TYPES_COOKIE = "urn:ietf:params:oauth:grant-type:cookie";

    /**
     * Lists all five grant-type strings defined above.
     */
    public static final String[] GRANT_TYPES_SUPPORTED = { GRANT_TYPES_AUTHORIZATION_CODE, GRANT_TYPES_IMPLICIT,
            GRANT_TYPES_REFRESH_TOKEN, GRANT_TYPES_TOKEN_EXCHANGE, GRANT_TYPES_COOKIE};

    /**response types supported*/
    public static final String RESPONSE_TYPES_CODE = "code";
    public static final String RESPONSE_TYPES_ID_TOKEN = "id_token";
    public static final String RESPONSE_TYPES_TOKEN = "token";

    /**
     * Combined response types are space-separated values in the order written here, matching the
     * request's response_type parameter.
     */
    public static final String RESPONSE_TYPES_ID_TOKEN_TOKEN = "id_token token";
    public static final String RESPONSE_TYPES_CODE_ID_TOKEN = "code id_token";
    public static final String RESPONSE_TYPES_CODE_TOKEN = "code token";
    public static final String RESPONSE_TYPES_CODE_ID_TOKEN_TOKEN = "code id_token token";

    /**
     * Holds only code, token, id_token and "id_token token"; the three combinations that contain
     * code together with other types are defined above but are not in this array.
     */
    public static final String[] RESPONSE_TYPES_SUPPORTED = {RESPONSE_TYPES_CODE, RESPONSE_TYPES_TOKEN, RESPONSE_TYPES_ID_TOKEN, RESPONSE_TYPES_ID_TOKEN_TOKEN};

    /**claims supported*/
    public static final String CLAIMS_AUD = "aud"; // audience-客户端id
    public static final String CLAIMS_SUB = "sub";
    public static final String CLAIMS_ISS = "iss";
    public static final String CLAIMS_AZP = "azp"; // authorized party
    public static final String CLAIMS_AUTH_TIME = "auth_time";
    public static final String CLAIMS_NAME = "name";
    public static final String CLAIMS_SCOPE = "scope";
    public static final String CLAIMS_NONCE = "nonce";
    public static final String CLAIMS_JTI = "jti"; //jwtId
    public static final String CLAIMS_SID = "sid"; //sessionId

    /**
     * Holds five of the ten claim names defined above; azp, scope, nonce, jti and sid are not in
     * it.
     */
    public static final String[] CLAIMS_SUPPORTED = {CLAIMS_AUD, CLAIMS_SUB, CLAIMS_NAME, CLAIMS_ISS, CLAIMS_AUTH_TIME};

    /**claim_types_supported*/
    public static final String CLAIM_TYPES_NORMAL = "normal";
    public static final String[] CLAIM_TYPES_SUPPORTED = {CLAIM_TYPES_NORMAL};

    /**scopes supported*/
    public static final String SCOPE_OPENID = "openid";
    public static final String SCOPE_ROLES = "roles";
    public static final String SCOPE_PROFILE = "profile";
    public static final String SCOPE_PUBLISH = "publish";

    public static final String[] SCOPES_SUPPORTED = {SCOPE_OPENID, SCOPE_ROLES, SCOPE_PROFILE, SCOPE_PUBLISH};

    /**
     * Parameter name for fine-grained authorization details, matching the authorization_details
     * field of TokenEndpointAllInOneParams.
     */
    public static final String AUTHORIZATION_DETAILS = "authorization_details";


    /** - code_challenge_methods_supported */
    public static final String CODE_CHALLENGE_METHOD_PLAIN = "plain";
    public static final String CODE_CHALLENGE_METHOD_S256 = "S256";

    public static final String[] CODE_CHALLENGE_METHODS_SUPPORTED = {CODE_CHALLENGE_METHOD_PLAIN, CODE_CHALLENGE_METHOD_S256};

    /** - token_endpoint */
    public static final String TOKEN_TYPE_BEARER = "Bearer";

    /** HTTP */
    public static final int DEFAULT_CONNECT_TIMEOUT = 60;
    public static final int DEFAULT_READ_TIMEOUT = 60;

    /**URI schemes**/
    public static final String TOKEN_TYPE_IDENTIFIERS_ACCESS_TOKEN = "urn:ietf:params:oauth:token-type:access_token";
    public static final String TOKEN_TYPE_IDENTIFIERS_REFRESH_TOKEN = "urn:ietf:params:oauth:token-type:refresh_token";
    public static final String TOKEN_TYPE_IDENTIFIERS_ID_TOKEN = "urn:ietf:params:oauth:token-type:id_token";

    /** Error responses*/
    public static final String ERROR_MSG_INVALID_TOKEN = "invalid_token";
    public static final String ERROR_MSG_INVALID_GRANT = "invalid_grant";
    public static final String ERROR_MSG_INVALID_CLIENT = "invalid_client";
    public static final String ERROR_MSG_UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type";
    public static final String ERROR_MSG_UNSUPPORTED_RESPONSE_TYPE = "unsupported_response_type";
    public static final String ERROR_MSG_INVALID_SCOPE = "invalid_scope";
    /** Error responses-token exchange*/
    public static final String ERROR_MSG_UNSUPPORTED_SUBJECT_TOKEN_TYPE = "unsupported subject_token_type";
    public static final String ERROR_MSG_INVALID_REQUEST = "invalid_request";

}
