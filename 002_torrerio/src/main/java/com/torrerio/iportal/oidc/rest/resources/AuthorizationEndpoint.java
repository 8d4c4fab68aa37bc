/*
 * Handles the OIDC authorization request. It reads the query parameters and checks the client,
 * redirect URI, logged-in user, scope and response type. It then stores a new authorization code
 * with the granted scope and redirects to the client with the results in the URI fragment. Access
 * and id tokens are created only for response types that ask for them, using an issuer taken from
 * the request. Every rejection is an HttpException carrying an OAuth-style error string, and
 * validation runs before the code is stored.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizedScopeInfo;
import com.torrerio.iportal.oidc.components.IOIDCAuthorizationComponent;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.iportal.oidc.util.Tool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Oidc 认证资源
 */
@JaxrsResource
public class AuthorizationEndpoint {

    /**
     * Response types that carry an id_token. Entries are compared as exact strings, so the same
     * words in another order, such as "token id_token", do not match.
     */
    private static final List<String> idTokenResponseTypes = Arrays.asList("id_token", "id_token token", "code id_token", "code id_token token");
    /**
     * Response types that carry an access token; "code id_token" is in the list above but not this
     * one, so it gets no access token.
     */
    private static final List<String> tokenResponseTypes = Arrays.asList("id_token token", "code token", "code id_token token");

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Length of each random authorization code.
     */
    public static final int AUTHORIZATION_CODE_LENGTH = 20;

    @Autowired
    IOIDCAuthorizationComponent oidcAuthorizationComponent;

    @Autowired
    IOIDCConfigComponent oidcConfigComponent;


    /**
     * 认证 接口 ，获取授权码、 id_token 和 access_token
     * <p>
     * 校验客户端配置信息、重定向地址、用户登录状态、scope 和 responseType，
     * 根据 responseType 生成对应的返回信息，并重定向到重定向地址
     */
    @GET
    public HttpServletResponse authorize(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        // Parameters missing from the request come back as null from this map.
        Map<String, String> requestParameter = Tool.buildUrlParameter(request);
        String clientId = requestParameter.get("client_id");
        String responseType = requestParameter.get("response_type");

        String scope = requestParameter.get("scope");
        String state = requestParameter.get("state");

        // A missing or undecodable redirect_uri becomes an empty string, which must still pass
        // Tool.checkRedirectUri below.
        String redirectUri = Optional.ofNullable(requestParameter.get("redirect_uri")).map(tUri -> {
            try {
                return URLDecoder.decode(tUri, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }).orElse("");

        // max_age defaults to 0 when absent; a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        Long maxAge = Optional.ofNullable(requestParameter.get("max_age")).map(Long::valueOf).orElse(0L);
        String nonce = requestParameter.get("nonce");
        // With start and end both 0 and only letters and digits allowed, this yields a
        // 20-character alphanumeric string drawn with SecureRandom. The code is generated before
        // validation and is dropped if validation throws.
        String authorizationCode = RandomStringUtils.random(AUTHORIZATION_CODE_LENGTH, 0, 0, true, true, null, SECURE_RANDOM);

        // 获取客户端配置信息
        ClientInfo clientInfo = oidcConfigComponent.getClientInfo(clientId);
        // Null when the thread has no Shiro subject or principal; validation turns that into
        // login_required.
        User currentUser = this.getCurrentUser();

        // 校验 客户端配置信息 、重定向地址， scope 和 可使用的 responseType
        validateAuthorizationRequest(clientInfo, redirectUri, currentUser, scope, responseType);

        // 将scope 信息存入授权码的授权信息中
        OIDCAuthorizedScopeInfo authorizedScopeInfo = new OIDCAuthorizedScopeInfo(clientId, currentUser.name, scope);
        // Stored before any token is built or the redirect URI is parsed, so the code is recorded
        // even if the redirect later fails.
        oidcAuthorizationComponent.setAuthorizationCode(authorizationCode, authorizedScopeInfo);
        // 拼接 iss 参数

        String iss = Tool.getIss(request);

        // Example: for "code id_token" the access token stays empty and only the id_token below is
        // created.
        String accessToken = tokenResponseTypes.contains(responseType) ? createAccessToken(scope, currentUser, iss, clientInfo) : "";

        String idToken = idTokenResponseTypes.contains(responseType) ? createIdToken(currentUser, maxAge, iss, nonce, clientInfo) : "";

        String responseFragment = buildResponseFragment(responseType, authorizationCode, state, idToken, accessToken);

        URI location;
        try {
            // Results always go into the fragment, never the query string, even for a plain "code"
            // response.
            URIBuilder uriBuilder = new URIBuilder(redirectUri);
            location = uriBuilder.setFragment(responseFragment).build();
            response.setStatus(302);
            response.sendRedirect(location.toString());
        } catch (URISyntaxException | IOException e) {
            // A redirect URI that cannot be parsed, or a failed redirect, is reported as
            // invalid_request_uri.
            throw new HttpException(400, "invalid_request_uri");
        }

        // sendRedirect has already committed the response by the time it is returned.
        return response;

    }

    private String buildResponseFragment(String responseType, String authorizationCode, String state, String idToken, String accessToken) {
        String responseFragment;
        // state is added only when present and is appended as given. For example, state "xyz" with
        // type "code" gives "code=ABC...&state=xyz".
        String stateParam = state == null ? "" : "&state=" + state;
        // Every response type that checkResponseType accepts has its own case, so after validation
        // the default branch is not reached and responseType is not null.
        switch (responseType) {
            case "code":
                responseFragment = "code=" + authorizationCode + stateParam;
                break;
            case "id_token":
                responseFragment = "id_token=" + idToken + stateParam;
                break;
            case "id_token token":
                responseFragment = "access_token=" + accessToken + "&token_type=Bearer" + "&id_token=" + idToken + stateParam;
                break;
            case "code id_token":
                responseFragment = "code=" + authorizationCode + "&id_token=" + idToken + stateParam;
                break;
            case "code token":
                responseFragment = "code=" + authorizationCode + "&access_token=" + accessToken + "&token_type=Bearer" + stateParam;
                break;
            case "code id_token token":
                responseFragment = "code=" + authorizationCode + "&access_token=" + accessToken + "&token_type=Bearer" + "&id_token=" + idToken + stateParam;
                break;
            default:
                responseFragment = "error=unsupported_response_type";
        }

        return responseFragment;
    }

    /**
     * 校验授权请求参数
     *
     * @param clientInfo
     * @param redirectUri
     * @param currentUser
     * @param scope
     * @param responseType
     */
    private void validateAuthorizationRequest(ClientInfo clientInfo, String redirectUri, User currentUser, String scope, String responseType) {
        // Must come first, since the redirect check below reads clientInfo.redirectUris.
        if (clientInfo == null) {
            throw new HttpException(400, "unauthorized_client");
        }

        if (!Tool.checkRedirectUri(clientInfo.redirectUris, redirectUri)) {
            throw new HttpException(400, "invalid_request");
        }

        // The user check comes before verifyScope because that call reads currentUser.name.
        if (currentUser == null) {
            throw new HttpException(400, "login_required");
        }

        if (!oidcAuthorizationComponent.verifyScope(scope, currentUser.name)) {
            throw new HttpException(400, "invalid_scope");
        }

        // 校验responseType
        checkResponseType(clientInfo, responseType, scope);
    }

    /**
     * createIdToken
     * 生成id_token
     *
     * @param currentUser   用户信息
     * @param maxAge        最大有效时间
     * @param iss           当前 token发起者
     * @param nonce
     * @param clientInfo    客户端信息
     * @return
     */
    protected String createIdToken(User currentUser, long maxAge, String iss, String nonce, ClientInfo clientInfo) {
        // The id_token lifetime comes from the client's own setting rather than from maxAge.
        return Tool.createIdToken(currentUser.name, maxAge, iss, nonce, clientInfo.clientId, clientInfo.idTokenExpirationTimeSeconds);
    }

    /**
     * createAccessToken
     * 生成access_token
     *
     * @param scope         客户端授权信息
     * @param currentUser   用户信息
     * @param iss           当前 token发起者
     * @param clientInfo    客户端信息
     * @return
     */
    protected String createAccessToken(String scope, User currentUser, String iss, ClientInfo clientInfo) {
        // A new session id and refresh token id are created for each access token and only placed
        // in its claims; nothing here stores them.
        String refreshTokenId = UUID.randomUUID().toString();
        String sessionId = UUID.randomUUID().toString();
        // The client id is passed in two argument positions of Tool.getCustomClaims.
        Map<String, Object> claims = Tool.getCustomClaims(iss, clientInfo.clientId, clientInfo.clientId, sessionId, refreshTokenId);
        return Tool.createAccessToken(scope, currentUser.name, clientInfo.accessTokenExpirationTimeSeconds, claims);
    }

    /**
     * 校验responseType
     *
     * @param clientInfo
     * @param responseType
     * @param scope
     */
    protected void checkResponseType(ClientInfo clientInfo, String responseType, String scope) {

        // A blank scope is rejected even for plain "code", which otherwise needs no openid.
        if (StringUtils.isBlank(scope)) {
            throw new HttpException(400, "invalid_scope");
        }
        // Split on single spaces: "openid profile" gives [openid, profile], and a double space
        // adds an empty entry.
        List<String> scopes = Arrays.stream(scope.split(" ")).collect(Collectors.toList());

        boolean pass = false;

        // Only "code" and "code token" can pass without openid. For example, "id_token" with scope
        // "profile" fails even when implicit flow is enabled.
        if ("code".equals(responseType) && clientInfo.authorizationCodeFlowEnabled) {
            pass = true;
        }

        if ("id_token".equals(responseType) && clientInfo.implicitFlowEnabled && scopes.contains("openid")) {
            pass = true;
        }

        if ("id_token token".equals(responseType) && clientInfo.implicitFlowEnabled && scopes.contains("openid")) {
            pass = true;
        }

        if ("code token".equals(responseType) && clientInfo.hybridFlowEnabled) {
            pass = true;
        }

        if ("code id_token".equals(responseType) && clientInfo.hybridFlowEnabled && scopes.contains("openid")) {
            pass = true;
        }

        if ("code id_token token".equals(responseType) && clientInfo.hybridFlowEnabled && scopes.contains("openid")) {
            pass = true;
        }

        // Any response type not matched above, including null, ends here.
        if (!pass) {
            throw new HttpException(400, "unsupported_response_type");
        }
    }

    /**
     * 获取当前请求的用户信息
     *
     * @return
     */
    protected User getCurrentUser() {
        User currentUser = null;
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            String userName = subject.getPrincipal().toString();
            Manager manager = Manager.getInstance();
            currentUser = manager.getUser(userName);
        }
        return currentUser;
    }
}
