/*
 * Read-only interface of security settings; OAuth metadata comes both as one string and as a list.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * 安全相关的配置：安全设置、邮件通知、实例访问记录库、OAuth 登录。
 */
public interface SecurityConfig {
    SecuritySetting getSecuritySetting();

    EmailNotifierSetting getEmailNotifierSetting();

    String getInstanceAccessDBConnectString();

    List<OAuthConfig> getOAuthConfigs();

    String getOAuthMetas();

    List<OAuthMeta> listOAuthMetas();
}
