/*
 * Implements an OpenID Connect client that checks its configuration, loads provider metadata and a
 * JSON Web Key Set over HTTP, builds authorization URLs and gets tokens from the token endpoint
 * through the authorization code, refresh and token exchange grants. init must run before the
 * token methods, because they read providerMetadata and decodeJWT verifies tokens against jwks.
 * Every successful token endpoint call goes through fetchAccessTokenBase, which stores the
 * response in the calling thread's ThreadLocal and in a cache keyed by access token.
 * getToken(String) and getToken() read that shared state, verify the stored access token again and
 * refresh it when verification fails.
 */
package com.torrerio.iportal.oidc.sdk.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.torrerio.iportal.oidc.commontypes.OpenIDConfiguration;
import com.torrerio.iportal.oidc.commontypes.TokenEndpointAllInOneParams;
import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.iportal.oidc.sdk.client.IPortalOidcClient;
import com.torrerio.iportal.oidc.sdk.commontypes.IPortalOidcClientConfiguration;
import com.torrerio.iportal.oidc.sdk.util.Tool;
import com.torrerio.iportal.oidc.util.JWTUtil;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.lang.JoseException;
import org.slf4j.cal10n.LocLogger;

public class IPortalOidcClientImpl implements IPortalOidcClient {

    private static final LocLogger locLogger = LogUtil.getLocLogger(IPortalOidcClientImpl.class);

    /**
     * initConfig writes the fetched providerMetadata back into this object, so a configuration
     * passed in by the caller is changed when metadata comes from discoveryURI.
     */
    private IPortalOidcClientConfiguration openIDConfiguration;

    /**
     * Replaced by initJsonWebKeySet or setJwks, but the consumer cached by getJwtConsumer is not
     * rebuilt afterwards.
     */
    protected JsonWebKeySet jwks;

    /**
     * initConfig only creates a client when this is still null, so a subclass can supply its own
     * before init runs.
     */
    protected HttpClient httpClient;

    /**
     * KEY ： 原access token
     * Value：用户切换至本平台后的access token
     * 哪怕是外部授信，调用token exchange 申请到的access token 也很可能已经过期，那么使用这个缓存
     */
    Cache<String, TokenResponse> tokenCache = CacheBuilder.newBuilder().build();

    /**
     * 每个线程，即每个用户的 access token 保存的是外部IDP 的token
     */
    ThreadLocal<TokenResponse> token = new ThreadLocal<>();

    /**
     * Null until the first decodeJWT call builds it in getJwtConsumer.
     */
    JwtConsumer jwtConsumer;

    /**
     * Leaves the configuration null, so setOpenIDConfiguration must be called before init, or
     * initConfig throws.
     */
    public IPortalOidcClientImpl() {
    }

    @Override
    public JsonWebKeySet getJwks() {
        return jwks;
    }

    @Override
    public void setJwks(JsonWebKeySet jwks) {
        this.jwks = jwks;
    }

    @Override
    public IPortalOidcClientConfiguration getOpenIDConfiguration() {
        return openIDConfiguration;
    }

    @Override
    public void setOpenIDConfiguration(IPortalOidcClientConfiguration openIDConfiguration) {
        this.openIDConfiguration = openIDConfiguration;
    }

    /**
     * 构造方法
     *
     * @param openIDConfiguration OpenID客户端所需config
     */
    public IPortalOidcClientImpl(IPortalOidcClientConfiguration openIDConfiguration) {
        // Passes true, so the metadata and key set are fetched over the network during
        // construction.
        this(openIDConfiguration, true);
    }

    /**
     * With initClient false, the caller can set httpClient or jwks before calling init itself.
     */
    public IPortalOidcClientImpl(IPortalOidcClientConfiguration openIDConfiguration, boolean initClient) {
        this.openIDConfiguration = openIDConfiguration;
        if (initClient) {
            init();
        }
    }

    @Override
    public void init() {
        // Must run first: it fills providerMetadata, whose jwks_uri initJsonWebKeySet reads next.
        initConfig();
        initJsonWebKeySet();
    }

    protected void initConfig() {
        // 配置信息验证
        if (openIDConfiguration == null) {
            throw new IllegalArgumentException("openIDConfiguration is null!");
        }
        if (StringUtils.isBlank(getOpenIDConfiguration().clientId)) {
            throw new IllegalArgumentException("clientId is empty!");
        }
        if (StringUtils.isBlank(getOpenIDConfiguration().responseType)) {
            throw new IllegalArgumentException("responseType is empty!");
        }
        // At least one source of metadata is required; if both are given, the supplied metadata
        // wins and discoveryURI is not fetched.
        if (StringUtils.isBlank(getOpenIDConfiguration().discoveryURI) && getOpenIDConfiguration().providerMetadata == null) {
            throw new IllegalArgumentException("You must define either the discovery URL or directly the provider metadata");
        }

        // 初始化 httpClient
        if (httpClient == null) {
            // The configured timeouts are multiplied by 1000, so a connectTimeout of 5 is passed
            // as 5000.
            httpClient = Tool.getHttpClient(getOpenIDConfiguration().connectTimeout * 1000, getOpenIDConfiguration().readTimeout * 1000);
        }
        // 未配置meta信息则尝试从网络上获取认证服务器的token meta 信息
        if (getOpenIDConfiguration().providerMetadata == null) {
            try {
                // sendRequest returns null instead of throwing on a status Tool.isStatusOK
                // rejects. Both that null and an IOException become the exception below.
                getOpenIDConfiguration().providerMetadata = sendGetRequest(getOpenIDConfiguration().discoveryURI, OpenIDConfiguration.class);
            } catch (IOException e) {
                throw new IllegalArgumentException("providerMetadata loaded fail, please check your configuration", e);
            }
            if (getOpenIDConfiguration().providerMetadata == null) {
                throw new IllegalArgumentException("providerMetadata loaded fail, please check your configuration");
            }
        }

        // meta信息合法性校验
        if (StringUtils.isBlank(getOpenIDConfiguration().providerMetadata.token_endpoint)) {
            // Both endpoints are checked here so that getAuthUrl and fetchAccessTokenBase can use
            // them without null checks.
            throw new IllegalArgumentException("token_endpoint is empty!");
        }
        if (StringUtils.isBlank(getOpenIDConfiguration().providerMetadata.authorization_endpoint)) {
            throw new IllegalArgumentException("authorization_endpoint is empty!");
        }
    }

    public void initJsonWebKeySet() {
        // jwks_uri is required even when the metadata is supplied directly instead of being
        // discovered.
        if (getOpenIDConfiguration().providerMetadata == null || StringUtils.isBlank(getOpenIDConfiguration().providerMetadata.jwks_uri)) {
            throw new IllegalArgumentException("You must define the jwks URL ");
        }

        try {
            String jwksJson = sendGetRequest(getOpenIDConfiguration().providerMetadata.jwks_uri, String.class);
            // sendRequest returns null for a rejected status, which is turned into the same
            // exception as a transport failure.
            if (jwksJson == null) {
                throw new IllegalArgumentException("jwks loaded fail, please check your configuration");
            }
            // A malformed key set raises JoseException, which is wrapped below as
            // IllegalArgumentException.
            this.jwks = new JsonWebKeySet(jwksJson);
        } catch (IOException | JoseException e) {
            throw new IllegalArgumentException("jwks loaded fail, please check your configuration", e);
        }

    }

    @Override
    public String getAuthUrl(String redirectUri, String state, String... scope) {
        // Assumes init has run; with no metadata, the next line that uses it fails with a
        // NullPointerException.
        OpenIDConfiguration providerMetadata = getOpenIDConfiguration().providerMetadata;

        String authUrl = null, scopeParams = "";
        // Explicit scopes are joined with spaces, so ("openid", "profile") becomes "openid
        // profile" and is encoded as "openid+profile".
        if (ArrayUtils.isNotEmpty(scope)) {
            scopeParams = StringUtils.join(scope, " ");
        } else {
            // A null or empty configured scope falls back to " ", which trims to an empty scope
            // parameter.
            scopeParams = StringUtils.firstNonEmpty(getOpenIDConfiguration().scope, " ").trim();
        }
        try {
            authUrl = providerMetadata.authorization_endpoint +
                    "?response_type=" + getOpenIDConfiguration().responseType +
                    "&client_id=" + getOpenIDConfiguration().clientId +
                    "&redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8.name())
                    + "&scope=" + URLEncoder.encode(scopeParams, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this unencoded form is only
            // a formal fallback.
            authUrl = providerMetadata.authorization_endpoint +
                    "?response_type=" + getOpenIDConfiguration().responseType +
                    "&client_id=" + getOpenIDConfiguration().clientId +
                    "&redirect_uri=" + redirectUri +
                    "&scope=" + scopeParams;
        }

        // The state is appended only when it is non-blank, and it is added as given, without
        // encoding.
        if (StringUtils.isNotBlank(state)) {
            authUrl += "&state=" + state;
        }
        return authUrl;
    }

    @Override
    public String getAccessToken() {
        TokenResponse token = getToken();
        // getToken() throws when the thread has no token, so null here comes from a refresh that
        // failed over HTTP.
        return token == null ? null : token.access_token;
    }

    @Override
    public String getAccessToken(String authentication_code, String callback) {
        TokenResponse token = getToken(authentication_code, callback);
        return token == null ? null : token.access_token;
    }

    @Override
    public String getAccessToken(String accessToken) {
        TokenResponse token = getToken(accessToken);
        return token == null ? null : token.access_token;
    }

    @Override
    public TokenResponse refreshToken(String refreshToken) {
        // The refresh token must itself pass JWT verification, so an expired or unverifiable one
        // is rejected before any request is sent.
        Optional<JwtClaims> jwtClaims = decodeJWT(refreshToken);
        if (!jwtClaims.isPresent()) {
            throw new IllegalArgumentException("refreshToken is empty or expire!");
        }
        // If the metadata lists no grant types, contains returns false and refreshing is refused.
        if (!ArrayUtils.contains(getOpenIDConfiguration().providerMetadata.grant_types_supported, "refresh_token")) {
            throw new IllegalArgumentException("dose not support token refresh!");
        }
        TokenEndpointAllInOneParams params = new TokenEndpointAllInOneParams();
        params.grant_type = "refresh_token";
        // client_id comes from the token's azp claim, while the Basic header added in
        // fetchAccessTokenBase still uses the configured clientId.
        params.client_id = jwtClaims.get().getClaimValueAsString("azp");
        params.refresh_token = refreshToken;
        // On success, fetchAccessTokenBase also makes the new response the thread's token and
        // caches it; on failure this returns null.
        return fetchAccessTokenBase(Tool.objectToHttpEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
    }

    @Override
    public TokenResponse tokenExchange(String accessToken) {
        // The external token is verified with the same consumer, which accepts the provider issuer
        // and any configured externalIssuer.
        Optional<JwtClaims> jwtClaims = decodeJWT(accessToken);
        if (!jwtClaims.isPresent()) {
            throw new IllegalArgumentException("accessToken is empty!");
        }
        // 认证服务器不支持 token exchange 时抛出异常
        if (!ArrayUtils.contains(getOpenIDConfiguration().providerMetadata.grant_types_supported, "urn:ietf:params:oauth:grant-type:token-exchange")) {
            throw new IllegalArgumentException("dose not support token exchange!");
        }
        TokenEndpointAllInOneParams params = new TokenEndpointAllInOneParams();
        params.grant_type = "urn:ietf:params:oauth:grant-type:token-exchange";
        params.requested_token_type = "urn:ietf:params:oauth:token-type:refresh_token";
        // The exchange asks for a refresh-type token with this client as audience, on behalf of
        // the external subject token.
        params.audience = getOpenIDConfiguration().clientId;
        params.subject_token = accessToken;
        params.subject_token_type = "urn:ietf:params:oauth:token-type:access_token";
        params.client_id = jwtClaims.get().getClaimValueAsString("azp");
        TokenResponse tokenResponse = fetchAccessTokenBase(Tool.objectToHttpEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
        if (tokenResponse != null) {
            // A second cache entry keyed by the external token lets getToken(String) skip the
            // exchange next time; fetchAccessTokenBase has already cached it under the new access
            // token.
            tokenCache.put(accessToken, tokenResponse);
        }
        return tokenResponse;
    }

    @Override
    public TokenResponse getToken(String code, String redirectUri) {
        if (StringUtils.isAnyBlank(code, redirectUri)) {
            throw new IllegalArgumentException("code and redirectUri can not be empty!");
        }
        if (!ArrayUtils.contains(getOpenIDConfiguration().providerMetadata.grant_types_supported, "authorization_code")) {
            throw new IllegalArgumentException("dose not support get token with authorization_code!");
        }
        TokenEndpointAllInOneParams params = new TokenEndpointAllInOneParams();
        // No client_id is put in the body for this grant, so the client is identified only by the
        // Basic header.
        params.code = code;
        params.redirect_uri = redirectUri;
        params.grant_type = "authorization_code";
        TokenResponse tokenResponse = fetchAccessTokenBase(Tool.objectToHttpEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
        // A null response means an IOException or a status that Tool.isStatusOK rejected; both are
        // reported as a bad code.
        if (tokenResponse == null) {
            throw new IllegalArgumentException("bad authorization_code and redirect_uri");
        }
        return tokenResponse;
    }

    @Override
    public TokenResponse getToken(String accessToken) {
        // The lookup key is the caller's original token, as stored by tokenExchange.
        TokenResponse tokenResponse = tokenCache.getIfPresent(accessToken);
        if (tokenResponse != null) {
            // Placing the cached response on the thread lets getToken() check it and refresh it if
            // needed. For example, if external token E maps to response R whose access token has
            // expired, getToken() refreshes R into R2, and E then maps to R2.
            token.set(tokenResponse);
            tokenResponse = getToken();
            if (tokenResponse != null) {
                tokenCache.put(accessToken, tokenResponse);
            }
            return tokenResponse;
        }
        // Cache miss: the token must verify before it is exchanged, so an expired external token
        // is rejected here.
        Optional<JwtClaims> jwtClaims = decodeJWT(accessToken);
        if (!jwtClaims.isPresent()) {
            throw new IllegalArgumentException("access token is empty or expire");
        }
        tokenResponse = tokenExchange(accessToken);
        if (tokenResponse == null) {
            throw new IllegalArgumentException("token exchange failed");
        }
        return tokenResponse;
    }

    @Override
    public TokenResponse getToken() {
        // Set only by fetchAccessTokenBase or getToken(String) on this same thread; a new thread
        // starts empty and throws below.
        TokenResponse token = this.token.get();
        if (token == null) {
            throw new IllegalArgumentException("access token is empty");
        }
        String accessToken = token.access_token;
        Optional<JwtClaims> jwtClaims = decodeJWT(accessToken);
        if (!jwtClaims.isPresent()) {
            // Only the entry keyed by the stale access token is dropped here. An entry keyed by
            // the original external token is replaced by getToken(String).
            tokenCache.invalidate(accessToken);
            // Throws if the refresh token fails verification or refreshing is unsupported; returns
            // null if the HTTP call fails.
            token = refreshToken(token.refresh_token);
        }
        return token;
    }

    /**
     * 获取 token 信息的基本方法，返回已经转换成 TokenResponse 的响应对象
     *
     * @param httpEntity 请求参数，默认以 application/x-www-form-urlencoded 提交
     * @return 解析后的 ToKenResponse 对象
     */
    protected TokenResponse fetchAccessTokenBase(HttpEntity httpEntity) {
        HttpPost httpPost = new HttpPost(getOpenIDConfiguration().providerMetadata.token_endpoint);
        // 拼接认证的附加内容，目前只支持 basic
        String auth = getOpenIDConfiguration().clientId + ":" + getOpenIDConfiguration().secret;
        // getBytes uses the platform default charset. For clientId "app" and secret "s", "app:s"
        // becomes the header "Basic YXBwOnM=".
        byte[] encodeAuth = Base64.encodeBase64(auth.getBytes());
        String authHeader = "Basic " + new String(encodeAuth);
        httpPost.addHeader(HttpHeaders.AUTHORIZATION, authHeader);
        httpPost.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        httpPost.setEntity(httpEntity);
        try {
            TokenResponse tokenResponse = sendRequest(httpPost, TokenResponse.class);
            if (tokenResponse != null) {
                // These two writes are the shared state that getToken() and getToken(String) read
                // later on this thread and on any thread.
                token.set(tokenResponse);
                tokenCache.put(tokenResponse.access_token, tokenResponse);
            }
            return tokenResponse;
        } catch (IOException e) {
            // The IOException is logged and swallowed; each caller decides whether null becomes an
            // exception.
            locLogger.warn("fetch url : " + httpPost.getURI() + " failed");
            locLogger.debug(e.getMessage(), e);
            return null;
        }
    }

    protected JwtConsumer getJwtConsumer() {
        // Built once per instance, so later changes to jwks, metadata or externalIssuer do not
        // affect verification.
        if (jwtConsumer != null) {
            return jwtConsumer;
        }
        List<String> iss = new ArrayList<>();
        // Accepted issuers are the provider issuer plus any externalIssuer entries, which is what
        // lets tokenExchange accept third-party tokens.
        if (getOpenIDConfiguration() != null) {
            if (getOpenIDConfiguration().providerMetadata != null && StringUtils.isNotBlank(getOpenIDConfiguration().providerMetadata.issuer)) {
                iss.add(getOpenIDConfiguration().providerMetadata.issuer);
            }
            if (ArrayUtils.isNotEmpty(getOpenIDConfiguration().externalIssuer)) {
                iss.addAll(Arrays.asList(getOpenIDConfiguration().externalIssuer));
            }
        }
        return jwtConsumer = JWTUtil.getJwtConsumer(jwks, iss.toArray(new String[0]));
    }

    @Override
    public Optional<JwtClaims> decodeJWT(String jwtString) {
        // Blank input returns empty without any verification attempt.
        if (StringUtils.isBlank(jwtString)) {
            return Optional.empty();
        }
        try {
            // processToClaims checks the token as the consumer from getJwtConsumer is set up to;
            // any failure ends in the catch below.
            return Optional.ofNullable(getJwtConsumer().processToClaims(jwtString));
        } catch (InvalidJwtException e) {
            locLogger.debug("Invalid JWT!", e);
            // Expiry is only logged, so callers cannot tell an expired token apart from an invalid
            // one: both give empty.
            if (e.hasExpired()) {
                try {
                    locLogger.debug("JWT expired at " + e.getJwtContext().getJwtClaims().getExpirationTime());
                } catch (MalformedClaimException malformedClaimException) {
                    locLogger.debug(malformedClaimException.getMessage(), malformedClaimException);
                }
            }
            return Optional.empty();
        }
    }

    protected <T> T sendGetRequest(String uri, Class<T> clazz) throws IOException {
        // The Accept header asks for JSON because sendRequest parses the body with fastjson.
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        return sendRequest(httpGet, clazz);
    }

    protected <T> T sendRequest(HttpUriRequest request, Class<T> clazz) throws IOException {
        // The response body is read with EntityUtils.toString in both branches.
        HttpResponse httpResponse = httpClient.execute(request);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (Tool.isStatusOK(statusCode)) {
            String string = EntityUtils.toString(httpResponse.getEntity());
            // fastjson maps the JSON body onto clazz, for example the token endpoint fields onto
            // TokenResponse.
            return JSON.parseObject(string, clazz);
        } else {
            locLogger.warn("fetch url : " + request.getURI() + " failed.\n response code : " + statusCode);
            // 请求体中含有 token、授权码等敏感信息，不写入日志
            locLogger.warn("response : " + EntityUtils.toString(httpResponse.getEntity()));
            return null;
        }
    }

    public Map<String, String> getClaims() {
        // Goes through getToken(), so it throws when the thread has no token and may refresh an
        // expired one first.
        String accessToken = getAccessToken();
        if (StringUtils.isNotBlank(accessToken)) {
            Optional<JwtClaims> jwtClaims = decodeJWT(accessToken);
            if (jwtClaims.isPresent()) {
                // The verified claims are converted from JSON into a map with String values.
                return JSON.parseObject(jwtClaims.get().toJson(), new TypeReference<Map<String, String>>() {
                });
            }
        }
        // Returned when the access token is blank or fails verification.
        return Collections.emptyMap();
    }
}
