/*
 * Makes Shiro's HTTP-method permission filter check PATCH requests as the "update" action, adding
 * that map entry only when no "patch" key exists yet.
 */
package com.torrerio.services.filter;

import org.apache.shiro.web.filter.authz.HttpMethodPermissionFilter;

/**
 * 添加 PATCH 方法权限检查到 HttpMethodPermissionFilter shiro 中
 */
public class HttpMethodWithPatchPermissionFilter extends HttpMethodPermissionFilter {

    public HttpMethodWithPatchPermissionFilter() {
        super();
        if (!getHttpMethodActions().containsKey("patch")) {
            getHttpMethodActions().put("patch", "update");
        }
    }
}
