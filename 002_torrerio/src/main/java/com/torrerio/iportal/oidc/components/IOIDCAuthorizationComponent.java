package com.torrerio.iportal.oidc.components;

import com.torrerio.iportal.oidc.commontypes.CustomAuthorizationDetail;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizationGrant;
import com.torrerio.iportal.oidc.commontypes.OIDCAuthorizedScopeInfo;

import java.util.List;

/**
 * Stores authorization codes and OIDC grants, and answers scope and permission checks. The
 * authorization endpoint saves every issued code with its client id, user name and requested scope
 * before it redirects. A later lookup by that code therefore sees exactly what was approved.
 * Grants can be found by session id or by user id and client id.
 */
public interface IOIDCAuthorizationComponent {

    /**
     * 根据授权码获取授权码的授权信息
     *
     * @param authorizationCode 授权码
     * @return 授权码授权信息
     */
    OIDCAuthorizedScopeInfo getAuthorizationCode(String authorizationCode);

    /**
     * 设置授权码的授权信息
     *
     * @param authorizationCode
     * @param authorizedScopeInfo
     */
    void setAuthorizationCode(String authorizationCode, OIDCAuthorizedScopeInfo authorizedScopeInfo);


    /**
     * 获取用户的oidc 授权信息
     *
     * @param sessionId 用户的唯一标识
     * @return OIDC 授权信息
     */
    OIDCAuthorizationGrant getAuthorizationGrant(String sessionId);

    /**
     * 新增OIDC授权信息
     *
     * @param authorizationGrant 授权信息
     * @return 是否新增成功
     */
    boolean addOIDCAuthorizationGrant(OIDCAuthorizationGrant authorizationGrant);

    /**
     * 根据用户的唯一标识，注销用户
     *
     * @param sessionId 用户的唯一标识
     * @return 是否注销成功
     */
    boolean endSession(String sessionId);


    /**
     * 根据权限名称和权限对象 （iportal 系统中的资源名或者服务id）判断当前权限资源的权限
     *
     * @param authorities    当前授权用户所拥有的权限信息
     * @param authorityScope 授权域： 权限名称和权限对象 例：取决于jwt 中 授权资源服务中的 scope 字段 此例中为canAccessResources的权限
     *                       [{
     *                       "remotePath": "iportal",
     *                       "scope": [{
     *                       "Operation": "canAccessResources",
     *                       "Objects": [
     *                       "/iportal",
     *                       "/"
     *                       ]
     *                       }]
     *                       }]
     * @return 是否有权限访问
     */
    boolean hasPermission(List<CustomAuthorizationDetail> authorities, String authorityScope);

    /**
     * 根据当前 scope 检查是否有鉴权 scopes
     *
     * @param scope  用户申请的 scope
     * @param userId 资源拥有者的用户
     * @return 是否有对应的 scope
     */
    boolean verifyScope(String scope, String userId);


    /**
     * 根据 userId 和 clientId 获取授权信息
     *
     * userId
     * clientId
     */
    OIDCAuthorizationGrant getAuthorizationGrant(String userId, String clientId);

}
