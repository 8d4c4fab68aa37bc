/*
 * Permission filter in which every configured entry must pass and an entry may list alternatives
 * joined by " or ", any one of which is enough. HTML requests under /manager are refused for
 * subjects holding denied:webmanager, and non-HTTP requests are refused.
 */
package com.torrerio.services.security;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParsePermissionFilter extends ParsePermissionFromRequestFilter {

    private static final String orSeparator = " or ";

    @Override
    public boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse servletResponse, Object permPattern) throws IOException {

        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            String ContextPath = (String) servletRequest.getAttribute("com.torrerio.server.host.webapp.request.path");
            // isHtml is tested first, so the path and permission checks only run for HTML
            // requests.
            if (isHtml((HttpServletRequest)servletRequest) && ContextPath.startsWith("/manager") && this.getSubject(servletRequest, servletResponse).isPermitted("denied:" + "webmanager")) {
                return false;
            } else {
                // Example: {"a or b", "c"} allows access only if (a or b) and c are granted; a
                // null or empty pattern allows access.
                String[] perms = (String[]) permPattern;
                if (perms != null && perms.length != 0) {
                    boolean isPermitted = false;

                    for (String perm : perms) {
                        if (perm.contains(orSeparator)) {
                            // Each alternative is checked on its own through the parent filter,
                            // and the first one that passes ends the inner loop.
                            String[] subPerms = perm.split(orSeparator);
                            isPermitted = false;

                            for (String subPerm : subPerms) {
                                if (super.isAccessAllowed(servletRequest, servletResponse, new String[]{subPerm})) {
                                    isPermitted = true;
                                    break;
                                }
                            }
                        } else {
                            isPermitted = super.isAccessAllowed(servletRequest, servletResponse, new String[]{perm});
                        }
                        // The first entry that fails stops the loop, and its false result is
                        // returned.
                        if (!isPermitted) {
                            break;
                        }
                    }
                    return isPermitted;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

}
