package com.torrerio.iportal.oidc.sdk.client;

import com.torrerio.iportal.oidc.commontypes.TokenResponse;
import com.torrerio.iportal.oidc.sdk.commontypes.IPortalOidcClientConfiguration;

import java.util.Optional;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwt.JwtClaims;

/**
 * Client side of an OpenID Connect provider. Implementations validate configuration and load the
 * key set in init(). The token methods below then rely on that state.
 */
public interface IPortalOidcClient {
    /**
     * Key set used to verify JWT signatures in decodeJWT. It stays null until init or setJwks.
     */
    public JsonWebKeySet getJwks();

    public void setJwks(JsonWebKeySet jwks);

    public IPortalOidcClientConfiguration getOpenIDConfiguration();

    /**
     * Setting this does not call init(). Call init() again to validate the new configuration and
     * load metadata and keys from it.
     */
    public void setOpenIDConfiguration(IPortalOidcClientConfiguration openIDConfiguration);


    /**
     * 初始化客户端，记载openid 的相关配置
     */
    void init();

    /**
     * 获取用户认证地址的URL，用户认证成功后会返回预先配置的callback路径，会携带 authentication_code
     *
     * @param callback
     * @param scope
     * @param state
     * @return
     */
    String getAuthUrl(String callback, String state, String... scope);

    /**
     * 根据客户端的配置信息获取access token 的逻辑，{@link this#getToken()}的封装方法
     *
     * @return
     */
    String getAccessToken();

    /**
     * 使用用户认证成功后返回的authentication_code ，从服务器获取 token
     *
     * @param authorizationCode 认证码
     * @param callback
     * @return
     */
    String getAccessToken(String authorizationCode, String callback);

    /**
     * 根据用户已经保存的access token 交换新的access token，一般用于服务器之间的相互授信
     *
     * @param accessToken
     * @return
     */
    String getAccessToken(String accessToken);

    /**
     * 刷新token
     *
     * @param refreshToken
     * @return
     */
    TokenResponse refreshToken(String refreshToken);

    /**
     * 切换令牌
     * 用户持有第三方的accessToken参数，配置时指定的externalIssuer 或者 providerMetadata.iss，可以用这个方法，用第三方token去交换本系统的token
     * 换取 认证服务器可信的用户token
     *
     * @param accessToken 第三方用户认证服务器颁发的accessToken
     * @return 当前用户在iportal 认证服务器获得的token
     */
    TokenResponse tokenExchange(String accessToken);

    /**
     * 用户使用授权码 authentication_code 以及回跳地址 redirect_uri 从服务端获取token
     *
     * @param authentication_code
     * @param redirect_uri
     * @return
     */
    TokenResponse getToken(String authentication_code, String redirect_uri);

    /**
     * 获取用户token，自动判断并进行切换令牌操作，如果该accessToken 已经在缓存中，则直接返回已缓存的token
     *
     * @param accessToken 第三方用户认证服务器颁发的accessToken
     * @return 当前用户在本地地认证服务器获得的token
     */
    TokenResponse getToken(String accessToken);

    /**
     * 获取用户token,如果没有指定，则取当前用户的线程变量的token
     *
     * @return
     */
    TokenResponse getToken();

    /**
     * 解析jwt 字符串
     *
     * @param jwtString jwt 格式的字符串
     * @return 解析后的 JWT
     */
    Optional<JwtClaims> decodeJWT(String jwtString);
}
