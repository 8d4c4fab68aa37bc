/*
 * Allows a request only when it is an HTTP request and the RoleFilter role check passes; for HTML
 * requests, a subject permitted "denied:webmanager" is refused outright.
 */
package com.torrerio.services.security;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManagerFilter extends RoleFilter {

    @Override
    public boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse servletResponse, Object mappedValue) throws IOException {
        // Requests that are not HTTP servlet requests and responses fall through to the final
        // false.
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            // 网页访问且被禁止访问 web 管理页面时直接拒绝
            if (!isHtml((HttpServletRequest) servletRequest) || !getSubject(servletRequest, servletResponse)
                    .isPermitted("denied:webmanager")) {
                return super.isAccessAllowed(servletRequest, servletResponse, mappedValue);
            }
        }
        return false;
    }
}
