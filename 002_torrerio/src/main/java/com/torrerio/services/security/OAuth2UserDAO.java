/*
 * Links a login type plus open ID to an internal user. Binding can be done by user ID or by User
 * object.
 */
package com.torrerio.services.security;

public interface OAuth2UserDAO {

    /**
     * 根据传入的方式和openId获取绑定的内部用户id。
     * 如果获取不到（第一次使用该方式登录），则抛出异常
     */
    String getInnerUserId(String loginType, String openId) throws OAuth2IdDoesNotBindException;
    /** 绑定某个方式和openId的用户 */
    void bind(String loginType, String openId, String userId);

    void bind(String loginType, String openId, User user);
}
