package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限匹配
 */
public interface PermissionMatcher {
    /**
     * 匹配请求路径并替换成指定路径 用于权限配置的通用化
     */
    String matchAndReplace(HttpServletRequest request, String s);
}
