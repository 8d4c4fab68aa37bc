/*
 * Holds one client's OIDC registration: identity, whether it is public, token lifetimes in
 * seconds, allowed redirect URIs, token endpoint authentication method, which clients may exchange
 * tokens with it, and which flows and cookie grants are switched on. The defaults describe a
 * public client with every flow disabled. A client must set at least one of the flow flags before
 * any flow is enabled for it. The copy constructor copies every field one by one.
 */
package com.torrerio.iportal.oidc.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientInfo implements Serializable {
    private static final long serialVersionUID = 3271154614522239872L;

    public String clientName;
    public String clientId; // 客户端id
    public boolean publicClient = true; // 是否是公共（免认证）客户端
    public int accessTokenExpirationTimeSeconds = 300; // 默认accessToken 有效期为5分钟
    public int refreshTokenExpirationTimeSeconds = 720000; // 默认refreshToken 有效时限为200小时
    public int idTokenExpirationTimeSeconds = 300; //默认OIDC ID token的有效期为 5分钟
    public List<String> redirectUris = new ArrayList<>();
    /**
     * The NONE default matches publicClient being true; ConfidentialClientInfo changes both
     * together.
     */
    public TokenEndpointAuthMethod tokenEndpointAuthMethod = TokenEndpointAuthMethod.NONE;
    public List<String> allowTokenExchangeClientIds = new ArrayList<>(); //允许换取访问令牌的客户端列表
    public boolean implicitFlowEnabled = false; //是否允许隐式模式进行权限认证
    public boolean authorizationCodeFlowEnabled = false; //是否允许授权认证模式
    public boolean hybridFlowEnabled = false; //是否允许混合模式进行权限认证
    public boolean cookieGrantsEnabled = false; //是否允许cookie免登陆功能


    public enum TokenEndpointAuthMethod{
        NONE, //对应于公共客户端
        CLIENT_SECRET_BASIC, //客户端密钥附加到Authorization标头中，使用Basic HTTP身份验证方案
        CLIENT_SECRET_POST //不仅可以将客户端密码附加到Authorization标头中，还可以将其作为请求正文的client_secret参数发出。
    }

    public ClientInfo(){}

    /**
     * Both lists are assigned by reference, so the copy and the source share the same redirectUris
     * and allowTokenExchangeClientIds lists, and adding a URI to one shows in the other.
     */
    public ClientInfo(ClientInfo clientInfo){
        this.clientName = clientInfo.clientName;
        this.clientId = clientInfo.clientId;
        this.publicClient = clientInfo.publicClient;
        this.accessTokenExpirationTimeSeconds = clientInfo.accessTokenExpirationTimeSeconds;
        this.refreshTokenExpirationTimeSeconds = clientInfo.refreshTokenExpirationTimeSeconds;
        this.idTokenExpirationTimeSeconds = clientInfo.idTokenExpirationTimeSeconds;
        this.allowTokenExchangeClientIds = clientInfo.allowTokenExchangeClientIds;
        this.redirectUris = clientInfo.redirectUris;
        this.tokenEndpointAuthMethod = clientInfo.tokenEndpointAuthMethod;
        this.implicitFlowEnabled = clientInfo.implicitFlowEnabled;
        this.authorizationCodeFlowEnabled = clientInfo.authorizationCodeFlowEnabled;
        this.hybridFlowEnabled = clientInfo.hybridFlowEnabled;
        this.cookieGrantsEnabled = clientInfo.cookieGrantsEnabled;
    }

}
