/*
 * Implements the OAuth token endpoint. A single POST handler first lets HTTP Basic credentials
 * replace the client_id and client_secret from the body. It then loads and authenticates the
 * client and dispatches on grant_type to one of four handlers: authorization code, refresh token,
 * token exchange, or a cookie grant that uses the logged-in Shiro user. Each handler checks scope
 * and authorization_details against the user, mints an access and a refresh token with fresh UUID
 * ids, and stores a grant record through the authorization component so that later refresh,
 * exchange and revocation calls can find it. Checks in this class report failures as HTTP 400 with
 * an OAuth-style error string.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.CustomAuthorizationDetail;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizedScopeInfo;
import com.torrerio.iportal.oidc.commontypes.TokenEndpointAllInOneParams;
import com.torrerio.iportal.oidc.commontypes.TokenEndpointCommonParams;
import com.torrerio.iportal.oidc.commontypes.TokenExchangeParams;
import com.torrerio.iportal.oidc.commontypes.TokenExchangeResponse;
import com.torrerio.iportal.oidc.commontypes.TokenRefreshParams;
import com.torrerio.iportal.oidc.commontypes.TokenRequestParams;
import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.iportal.oidc.commontypes.TokenResponseCommon;
import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.components.IOIDCAuthorizationComponent;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.iportal.oidc.util.Tool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 标准 OAuth 2.0 Token Endpoint，用于授权码模式的凭证交换和刷新令牌等功能
 */
@JaxrsResource
public class TokenEndpoint {

    /**
     * The prefix includes the trailing space, so the substring after it holds only the encoded
     * credentials. The startsWith test is case-sensitive, so a header starting "basic " is
     * ignored.
     */
    public static final String BASIC = "Basic ";
    /**
     * Separator used to split and join scope strings. Because a single space is the separator, "a
     * b" splits into "a", "" and "b", and the empty entry becomes part of the set.
     */
    public static final String SPACE = " ";
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Used here to look up codes and grants by id, store new grants, verify scope strings and
     * judge permission for authorization details.
     */
    @Autowired
    protected IOIDCAuthorizationComponent oidcAuthorizationComponent;
    /**
     * Used here only to load the ClientInfo for the client_id.
     */
    @Autowired
    protected IOIDCConfigComponent oidcConfigComponent;
    /**
     * Decodes incoming refresh and subject tokens as JWTs, checked against the issuer derived from
     * the request.
     */
    @Autowired
    protected IJwksComponent jwksComponent;

    /***
     * 处理授权码、刷新令牌、Token Exchange、获取 cookie 凭证
     * 
     * @param request             当前请求对象
     * @param tokenEndpointParams 请求参数
     * @return 返回 Token
     * @throws IOException
     */
    @Produces("application/json")
    @POST
    public Response getToken(
            @Context HttpServletRequest request,
            TokenEndpointAllInOneParams tokenEndpointParams) throws IOException {

        // This must run before the client lookup, because Basic credentials replace the body's
        // client_id and possibly its client_secret.
        overwriteClientInfoByAuthorization(request, tokenEndpointParams);

        // The issuer is passed to every handler, both for decoding incoming tokens and as the
        // first argument when building claims for new tokens.
        String iss = Tool.getIss(request);

        ClientInfo clientInfo = oidcConfigComponent.getClientInfo(tokenEndpointParams.client_id);

        // Client authentication comes before dispatch. An unauthenticated client therefore gets
        // invalid_client even when its grant_type is unsupported.
        checkClient(tokenEndpointParams.client_secret, clientInfo);

        TokenResponseCommon responseCommon;

        // defaultString maps a null grant_type to "", so the switch falls to the default branch
        // instead of failing on a null string.
        switch (StringUtils.defaultString(tokenEndpointParams.grant_type)) {
            case "authorization_code": {
                TokenRequestParams requestParams = new TokenRequestParams(tokenEndpointParams);
                responseCommon = handleAuthorizationCode(requestParams, iss, clientInfo);
                break;
            }
            case "refresh_token": {
                TokenRefreshParams refreshParams = new TokenRefreshParams(tokenEndpointParams);
                responseCommon = handleRefreshToken(refreshParams, iss, clientInfo);
                break;
            }
            case "urn:ietf:params:oauth:grant-type:token-exchange": {
                TokenExchangeParams exchangeParams = new TokenExchangeParams(tokenEndpointParams);
                responseCommon = handleTokenExchange(exchangeParams, iss, clientInfo);
                break;
            }
            // This branch passes the raw parameter object, because the cookie handler reads
            // authorization_details as a JSON string straight from it.
            case "urn:ietf:params:oauth:grant-type:cookie": {
                responseCommon = handleCookieGrants(tokenEndpointParams, iss, clientInfo);
                break;
            }
            default: {
                throw new HttpException(400, "unsupported_grant_type");
            }
        }
        // Marks the response Cache-Control: no-store, so the issued tokens are not kept by caches
        // along the way.
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoStore(true);
        return Response.status(Response.Status.OK).entity(responseCommon).cacheControl(cacheControl).build();
    }

    /**
     * A blank code is rejected before any lookup. An unknown code yields null from the component,
     * and issueTokensForGrant turns that null into invalid_grant.
     */
    protected TokenResponseCommon handleAuthorizationCode(
            TokenRequestParams tokenRequestParams,
            String iss,
            ClientInfo clientInfo) {
        if (StringUtils.isBlank(tokenRequestParams.code)) {
            throw new HttpException(400, "invalid_grant");
        }
        OIDCAuthorizedScopeInfo authorizedScopeInfo = oidcAuthorizationComponent
                .getAuthorizationCode(tokenRequestParams.code);
        return issueTokensForGrant(tokenRequestParams, iss, clientInfo, authorizedScopeInfo);
    }

    /**
     * Shared final step for the code and refresh grants. The stored grant must exist and must
     * belong to the authenticated client, so a code issued to client A and presented by client B
     * fails with invalid_grant. The requested scope may narrow the stored scope but not widen it,
     * and any requested authorization_details must pass the permission check for the grant's user
     * before tokens are minted.
     */
    private TokenResponseCommon issueTokensForGrant(
            TokenEndpointCommonParams params,
            String iss,
            ClientInfo clientInfo,
            OIDCAuthorizedScopeInfo authorizedScopeInfo) {
        if (authorizedScopeInfo == null) {
            throw new HttpException(400, "invalid_grant");
        }
        if (!StringUtils.equals(clientInfo.clientId, authorizedScopeInfo.clientId)) {
            throw new HttpException(400, "invalid_grant");
        }
        String finalScope = checkAndGetFinalScope(params.scope, authorizedScopeInfo.scope,
                authorizedScopeInfo.username);
        List<CustomAuthorizationDetail> authDetails = checkAuthDetails(
                params.authorizationDetails,
                authorizedScopeInfo.username);
        return generateNewTokenResponse(authorizedScopeInfo, iss, clientInfo, finalScope, authDetails);
    }

    /**
     * The refresh token is decoded against the issuer, and its jti claim is the key used to load
     * the stored grant. An unknown jti gives null, which issueTokensForGrant reports as
     * invalid_grant. A successful refresh stores a new grant through generateNewTokenResponse.
     */
    protected TokenResponseCommon handleRefreshToken(TokenRefreshParams tokenRefreshParams, String iss,
            ClientInfo clientInfo) {
        if (StringUtils.isBlank(tokenRefreshParams.refreshToken)) {
            throw new HttpException(400, "invalid_grant");
        }
        JwtClaims refreshTokenClaims = jwksComponent.decodeJwt(tokenRefreshParams.refreshToken, iss);
        String jti = refreshTokenClaims.getClaimValueAsString("jti");
        OIDCAuthorizedScopeInfo authorizedScopeInfo = oidcAuthorizationComponent.getAuthorizationGrant(jti);
        return issueTokensForGrant(tokenRefreshParams, iss, clientInfo, authorizedScopeInfo);
    }

    /**
     * The audience must equal the authenticated client's id, so a client can only exchange tokens
     * for itself. A null audience also fails this equals test.
     */
    protected TokenExchangeResponse handleTokenExchange(TokenExchangeParams tokenExchangeParams, String iss,
            ClientInfo targetClient) {
        if (!targetClient.clientId.equals(tokenExchangeParams.audience)) {
            throw new HttpException(400, "invalid_client");
        }
        if (StringUtils.isBlank(tokenExchangeParams.subjectToken)) {
            throw new HttpException(400, "Invalid subject_token");
        }
        // Only access and refresh token types are accepted. Any other subject_token_type gets a
        // 400.
        switch (tokenExchangeParams.subjectTokenType) {
            case "urn:ietf:params:oauth:token-type:access_token":
                return tokenExchangeByAccessToken(tokenExchangeParams, iss, targetClient);
            case "urn:ietf:params:oauth:token-type:refresh_token":
                return tokenExchangeByRefreshToken(tokenExchangeParams, iss, targetClient);
            default:
                throw new HttpException(400, "unsupported subject_token_type");
        }
    }

    /**
     * Issues tokens to the user of the current Shiro session without a code or a prior token.
     * Unlike the other grants, authorization_details are mandatory here. The scope is checked only
     * through verifyScope for the user, not intersected with any stored grant.
     */
    protected TokenResponseCommon handleCookieGrants(
            TokenEndpointAllInOneParams tokenParams,
            String iss,
            ClientInfo clientInfo) {

        String grantId, refreshTokenId, accessTokenId, refreshToken, accessToken;
        long now;
        TokenResponseCommon tokenResponseCommon;

        // Null when the thread has no subject, the subject has no principal, or the user manager
        // returns null for that name.
        User currentUser = this.getCurrentUser();

        if (currentUser == null) {
            throw new HttpException(400, "login_required");
        }

        List<CustomAuthorizationDetail> authDetails = checkAuthDetails(
                tokenParams.authorization_details,
                currentUser.name);

        // checkAuthDetails returns an empty list for blank input, so this check is what makes the
        // parameter required for this grant.
        if (CollectionUtils.isEmpty(authDetails)) {
            throw new HttpException(400, "invalid_authorization_details");
        }

        if (!oidcAuthorizationComponent.verifyScope(tokenParams.scope, currentUser.name)) {
            throw new HttpException(400, "invalid_scope");
        }
        // grantId links both tokens' claims to the stored grant. The two token ids are separate,
        // so each token has its own id.
        grantId = UUID.randomUUID().toString();
        accessTokenId = UUID.randomUUID().toString();
        refreshTokenId = UUID.randomUUID().toString();

        Map<String, Object> accessTokenClaims = Tool.getCustomClaims(iss, clientInfo.clientId, clientInfo.clientId,
                accessTokenId, grantId);
        // Both tokens carry the request's authorization_details string as given, after it has
        // passed the parse and permission checks above.
        accessTokenClaims.put("authorization_details", tokenParams.authorization_details);

        Map<String, Object> refreshTokenClaims = Tool.getCustomClaims(iss, clientInfo.clientId, clientInfo.clientId,
                refreshTokenId, grantId);
        refreshTokenClaims.put("authorization_details", tokenParams.authorization_details);

        accessToken = Tool.createAccessToken(tokenParams.scope, currentUser.name, clientInfo.accessTokenExpirationTimeSeconds, accessTokenClaims);
        refreshToken = Tool.createRefreshToken(currentUser.name, clientInfo.refreshTokenExpirationTimeSeconds, refreshTokenClaims);

        now = System.currentTimeMillis();
        // The lifetime in seconds becomes an absolute time in milliseconds, e.g. 3600 s gives now
        // + 3,600,000 ms. The 1000L keeps the product in long arithmetic.
        long refreshExpiredTime = now + clientInfo.refreshTokenExpirationTimeSeconds * 1000L;
        OIDCAuthorizedScopeInfo grantInfo = new OIDCAuthorizedScopeInfo(clientInfo.clientId, currentUser.name, tokenParams.scope);

        OIDCAuthorizationGrant grant = new OIDCAuthorizationGrant(grantInfo, grantId, refreshTokenId, refreshExpiredTime, now);

        oidcAuthorizationComponent.addOIDCAuthorizationGrant(grant);


        // expires_in is the access token lifetime in seconds, narrowed to int for this response
        // constructor.
        int expiredIn = (int) clientInfo.accessTokenExpirationTimeSeconds;
        tokenResponseCommon = new TokenResponseCommon(accessToken, "Bearer", expiredIn, refreshToken, tokenParams.scope);
        return tokenResponseCommon;

    }

    /***
     * 检查权限信息
     * 
     * @param authDetailsJson 权限信息的 json 字符串，如为空则返回空列表
     * @param username        用户名
     * @return 权限信息列表
     */
    protected List<CustomAuthorizationDetail> checkAuthDetails(
            String authDetailsJson,
            String username) {
        // The list starts empty, so blank input returns it without parsing or consulting the
        // permission component.
        List<CustomAuthorizationDetail> authorizationDetails = new ArrayList<>();
        if (StringUtils.isNotBlank(authDetailsJson)) {
            try {
                // Input that fastjson cannot parse as an array of details is reported as
                // invalid_authorization_details rather than escaping as a JSONException.
                authorizationDetails = JSON.parseArray(authDetailsJson, CustomAuthorizationDetail.class);
            } catch (JSONException ex) {
                throw new HttpException(400, "invalid_authorization_details");
            }
            // Every entry must carry a non-blank type. One blank entry rejects the whole list.
            if (authorizationDetails.stream()
                    .anyMatch(detail -> StringUtils.isBlank(detail.type))) {
                throw new HttpException(400, "invalid_authorization_details");
            }
            // Permission is judged for the whole list against the named user. This runs only after
            // parsing and the type check have succeeded.
            if (!oidcAuthorizationComponent.hasPermission(authorizationDetails, username)) {
                throw new HttpException(400, "invalid_authorization_details");
            }
        }
        return authorizationDetails;
    }

    protected TokenResponseCommon generateNewTokenResponse(
            OIDCAuthorizedScopeInfo authorizedScopeInfo,
            String iss,
            ClientInfo clientInfo,
            String finalScope,
            List<CustomAuthorizationDetail> authorizationDetails) {
        // 生成凭证
        String grantId = UUID.randomUUID().toString();
        // Each call mints a new grant id and new token ids, so a refresh never reuses the ids of
        // the grant it came from.
        String accessTokenId = UUID.randomUUID().toString();
        String refreshTokenId = UUID.randomUUID().toString();
        Map<String, Object> accessTokenCustomClaims = Tool.getCustomClaims(iss, clientInfo.clientId, clientInfo.clientId, accessTokenId, grantId);
        Map<String, Object> refreshTokenCustomClaims = Tool.getCustomClaims(iss, clientInfo.clientId, clientInfo.clientId, refreshTokenId, grantId);
        // The claim is added only for a non-empty list, so tokens without details have no
        // authorization_details claim at all.
        if (CollectionUtils.isNotEmpty(authorizationDetails)) {
            accessTokenCustomClaims.put("authorization_details", authorizationDetails);
            refreshTokenCustomClaims.put("authorization_details", authorizationDetails);
        }

        String accessToken = Tool.createAccessToken(finalScope, authorizedScopeInfo.username,
                clientInfo.accessTokenExpirationTimeSeconds,
                accessTokenCustomClaims);
        String refreshToken = Tool.createRefreshToken(authorizedScopeInfo.username,
                clientInfo.refreshTokenExpirationTimeSeconds, refreshTokenCustomClaims);
        long now = System.currentTimeMillis();
        // The refresh token's expiry in milliseconds is stored with the grant, alongside its issue
        // time now.
        long refreshExpiredTime = now + clientInfo.refreshTokenExpirationTimeSeconds * 1000L;
        OIDCAuthorizationGrant grant = new OIDCAuthorizationGrant(
                authorizedScopeInfo,
                grantId,
                refreshTokenId,
                refreshExpiredTime,
                now);
        // The grant is stored before the response is built, so it exists whichever response type
        // is returned below.
        oidcAuthorizationComponent.addOIDCAuthorizationGrant(grant);

        // This is a substring test on the final scope. "openid profile" gets an ID token, while
        // "email profile" returns the plain response carrying the scope string. The ID-token
        // response is built without a scope argument.
        if (!finalScope.contains("openid")) {
            return new TokenResponseCommon(accessToken,
                    "Bearer",
                    clientInfo.accessTokenExpirationTimeSeconds,
                    refreshToken,
                    finalScope);
        }
        String idToken = Tool.createIdToken(authorizedScopeInfo.username, 0L, iss, authorizedScopeInfo.clientId, "",
                clientInfo.idTokenExpirationTimeSeconds);
        return new TokenResponse(accessToken,
                "Bearer",
                clientInfo.accessTokenExpirationTimeSeconds,
                refreshToken,
                idToken);

    }

    /***
     * 检查并获取授权给客户端的最终的权限范围
     * 
     * 
     * @param requestScope       请求参数中的 Scope，如果为空则表示不改变
     * @param originalScope      原始的 Scope 字符串
     * @param username           用户名
     * @return 最终的授权列表
     * @throws HttpException
     */
    protected String checkAndGetFinalScope(String requestScope, String originalScope, String username)
            throws HttpException {
        // A blank stored scope yields "" whatever was requested, so extra requested scope is
        // neither granted nor rejected.
        if (StringUtils.isBlank(originalScope)) {
            return "";
        }
        // The stored scope is treated as a set of names, which removes duplicates and drops their
        // order.
        Set<String> originalScopeSet = Arrays.stream(originalScope.split(SPACE)).collect(Collectors.toSet());
        if (StringUtils.isBlank(requestScope)) {
            // Without a requested scope, the stored scope is kept. It is rejoined from a HashSet,
            // so the word order may differ from the original string.
            return StringUtils.join(originalScopeSet, SPACE);
        }
        // The requested scope must first pass the user check, then be a subset of the stored
        // scope. With stored "openid profile email", a request for "profile" returns "profile" and
        // a request for "admin" fails with invalid_scope.
        if (!oidcAuthorizationComponent.verifyScope(requestScope, username)) {
            throw new HttpException(400, "invalid_scope");
        }
        Set<String> requestScopeSet = Arrays.stream(requestScope.split(SPACE)).collect(Collectors.toSet());
        if (!originalScopeSet.containsAll(requestScopeSet)) {
            throw new HttpException(400, "invalid_scope");
        }
        return StringUtils.join(requestScopeSet, SPACE);
    }

    /***
     * 检查 client_id 和 client_secret 是否一致
     * 
     * @param clientSecret 客户端密钥
     * @param clientInfo   客户端配置信息
     * @throws HttpException
     */
    protected void checkClient(String clientSecret, ClientInfo clientInfo) throws HttpException {
        // How the secret is compared is left to Tool.checkClient. Clients with implicit flow
        // enabled are refused at this endpoint even with a correct secret.
        if (!Tool.checkClient(clientInfo, clientSecret) || clientInfo.implicitFlowEnabled) {
            throw new HttpException(400, "invalid_client");
        }
    }

    /**
     * The token's azp must be non-blank and must be either the target client or one listed in the
     * target's allowTokenExchangeClientIds. For example, azp "app-a" passes for target "app-b"
     * when app-b's list contains "app-a".
     */
    protected void checkAZP(ClientInfo targetClient, String azp) throws HttpException {
        if (StringUtils.isNotBlank(azp)
                && (targetClient.clientId.equals(azp)
                        || targetClient.allowTokenExchangeClientIds.stream()
                                .anyMatch(x -> x.equals(azp)))) {
            return;
        }
        throw new HttpException(400, "invalid_token");
    }

    /**
     * Reads the Shiro subject bound to the current thread and looks up the user by its principal's
     * string form. It returns null when no user is logged in.
     */
    protected User getCurrentUser() {
        User current = null;
        Subject currentSubject = ThreadContext.getSubject();
        if (currentSubject != null && currentSubject.getPrincipal() != null) {
            String currentUserName = currentSubject.getPrincipal().toString();
            current = Manager.getInstance().getUser(currentUserName);
        }
        return current;
    }

    /***
     * 检查请求中是否通过 HTTP Basic 方式传递密钥，如果是则进行处理
     * 
     * @param request
     * @param tokenParams
     */
    protected void overwriteClientInfoByAuthorization(HttpServletRequest request, TokenEndpointAllInOneParams tokenParams) {
        // A missing header, or one without the exact "Basic " prefix, leaves the body parameters
        // unchanged.
        String basicAuthHeaderValue = request.getHeader(AUTHORIZATION_HEADER);
        if (StringUtils.isBlank(basicAuthHeaderValue) || !basicAuthHeaderValue.startsWith(BASIC)) {
            return;
        }
        String base64Credentials = basicAuthHeaderValue.substring(BASIC.length());
        byte[] base64 = Base64.decodeBase64(base64Credentials);
        String credential = new String(base64, StandardCharsets.UTF_8);
        // A value with no colon sets only client_id. The secret is everything after the first
        // colon, so it may itself contain colons.
        String[] values = credential.split(":", 2);
        // client_id is always replaced. client_secret is replaced only when a colon was present,
        // so without one the secret from the body still applies.
        tokenParams.client_id = values[0];
        if (values.length == 2) {
            tokenParams.client_secret = values[1];
        }
    }

    protected TokenExchangeResponse tokenExchangeByAccessToken(TokenExchangeParams tokenExchangeParams, String iss,
            ClientInfo targetClient) {
        // The access token is decoded against this issuer. No stored grant is consulted, so user
        // and scope come only from the token's claims.
        JwtClaims accessTokenClaims = jwksComponent.decodeJwt(tokenExchangeParams.subjectToken, iss);

        // The new grant is attributed to the target client, with the user taken from the subject
        // token's sub claim.
        OIDCAuthorizedScopeInfo authorizedScopeInfo = new OIDCAuthorizedScopeInfo();
        authorizedScopeInfo.clientId = targetClient.clientId;
        String sid;
        Object resourceAccess;
        try {
            authorizedScopeInfo.username = accessTokenClaims.getSubject();
            // The azp check runs inside the try, so its invalid_token error passes through
            // unchanged, while malformed claims become "Invalid access_token".
            checkAZP(targetClient, accessTokenClaims.getClaimValueAsString("azp"));
            authorizedScopeInfo.scope = accessTokenClaims.getClaimValueAsString("scope");
            sid = accessTokenClaims.getClaimValueAsString("sid");
            resourceAccess = accessTokenClaims.getClaimValue("resource_access");
        } catch (MalformedClaimException e) {
            throw new HttpException(400, "Invalid access_token");

        }
        // The scope taken from the token may only be narrowed by the requested scope. If the token
        // has no scope claim, the result is "".
        authorizedScopeInfo.scope = checkAndGetFinalScope(tokenExchangeParams.scope, authorizedScopeInfo.scope,
                authorizedScopeInfo.username);
        return issueTokenExchangeTokens(tokenExchangeParams, iss, targetClient, authorizedScopeInfo, sid,
                resourceAccess);
    }

    protected TokenExchangeResponse tokenExchangeByRefreshToken(TokenExchangeParams tokenExchangeParams, String iss,
            ClientInfo targetClient) {

        // Refresh subject tokens go through the same azp rule as access tokens before their stored
        // grant is looked up by jti.
        JwtClaims refreshTokenClaims = jwksComponent.decodeJwt(tokenExchangeParams.subjectToken, iss);
        checkAZP(targetClient, refreshTokenClaims.getClaimValueAsString("azp"));
        String jti = refreshTokenClaims.getClaimValueAsString("jti");
        String sid = refreshTokenClaims.getClaimValueAsString("sid");
        Object resourceAccess = refreshTokenClaims.getClaimValue("resource_access");
        OIDCAuthorizedScopeInfo authorizedScopeInfo = oidcAuthorizationComponent
                .getAuthorizationGrant(jti);
        if (authorizedScopeInfo == null) {
            throw new HttpException(400, "Invalid refresh_token");
        }
        // The returned grant info is re-attributed to the target client, so the issued tokens and
        // the new grant name the target client.
        authorizedScopeInfo.clientId = targetClient.clientId;
        // The scope comes from the stored grant, since refresh tokens carry no scope claim.
        authorizedScopeInfo.scope = checkAndGetFinalScope(tokenExchangeParams.scope, authorizedScopeInfo.scope,
                authorizedScopeInfo.username);
        return issueTokenExchangeTokens(tokenExchangeParams, iss, targetClient, authorizedScopeInfo, sid,
                resourceAccess);
    }

    /**
     * Mints the exchanged tokens. The subject token's sid is passed where the other grant paths
     * pass a fresh grantId, and it is also stored as the grant id. The exchanged tokens therefore
     * share the subject token's sid rather than starting a new one.
     */
    private TokenExchangeResponse issueTokenExchangeTokens(
            TokenExchangeParams tokenExchangeParams,
            String iss,
            ClientInfo targetClient,
            OIDCAuthorizedScopeInfo authorizedScopeInfo,
            String sid,
            Object resourceAccess) {
        String refreshTokenId, accessTokenId, accessToken, refreshToken;

        // Requested details are checked against the user recorded in the grant. Blank input means
        // no authorization_details claim is added.
        List<CustomAuthorizationDetail> newAuthDetails = checkAuthDetails(
                tokenExchangeParams.authorizationDetails,
                authorizedScopeInfo.username);

        refreshTokenId = UUID.randomUUID().toString();
        accessTokenId = UUID.randomUUID().toString();
        Map<String, Object> accessTokenClaims = Tool.getCustomClaims(iss, targetClient.clientId, targetClient.clientId, accessTokenId, sid);
        Map<String, Object> refreshTokenClaims = Tool.getCustomClaims(iss, targetClient.clientId, targetClient.clientId, refreshTokenId, sid);

        // resource_access is copied from the subject token into both new tokens only when the
        // claim was present.
        if (resourceAccess != null) {
            accessTokenClaims.put("resource_access", resourceAccess);
            refreshTokenClaims.put("resource_access", resourceAccess);
        }
        if (CollectionUtils.isNotEmpty(newAuthDetails)) {
            accessTokenClaims.put("authorization_details", newAuthDetails);
            refreshTokenClaims.put("authorization_details", newAuthDetails);
        }
        refreshToken = Tool.createRefreshToken(authorizedScopeInfo.username,
                targetClient.refreshTokenExpirationTimeSeconds,
                refreshTokenClaims);
        accessToken = Tool.createAccessToken(authorizedScopeInfo.scope,
                authorizedScopeInfo.username,
                targetClient.accessTokenExpirationTimeSeconds,
                accessTokenClaims);

        long now = System.currentTimeMillis();
        long refreshExpiredTime = now + targetClient.refreshTokenExpirationTimeSeconds * 1000L;
        OIDCAuthorizationGrant grant = new OIDCAuthorizationGrant(
                authorizedScopeInfo,
                sid,
                refreshTokenId,
                refreshExpiredTime,
                now);
        oidcAuthorizationComponent.addOIDCAuthorizationGrant(grant);
        // issued_token_type is always reported as an access token, matching the token returned in
        // the access-token position.
        return new TokenExchangeResponse(
                accessToken,
                "Bearer",
                targetClient.accessTokenExpirationTimeSeconds,
                refreshToken,
                authorizedScopeInfo.scope,
                "urn:ietf:params:oauth:token-type:access_token");
    }
}
