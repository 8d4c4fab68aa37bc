/*
 * Shiro permission filter that rewrites each configured permission string through a chain of
 * PermissionMatchers from the request before the usual permission check. Each matcher receives the
 * previous matcher's output, in list order. The rewritten array is used only for the current call.
 * A helper also tells whether a request is for an HTML page.
 */
package com.torrerio.services.security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;

/**
 * Permission filter whose configured permissions may hold placeholders that the
 * {@link PermissionMatcher}s fill from the request (for example {mapName}).
 */
public class ParsePermissionFromRequestFilter extends PermissionsAuthorizationFilter {
    /**
     * List order matters because each matcher sees the earlier matchers' results.
     */
    private List<PermissionMatcher> permissionMatchers = new ArrayList<PermissionMatcher>();

    public ParsePermissionFromRequestFilter() {
        permissionMatchers.add(new RestMapNameMatcher());
    }

    public void setPermissionMatchers(List<PermissionMatcher> value) {
        // Replaces the default matcher rather than adding to it; null gives an empty chain, so
        // permissions are checked exactly as configured.
        this.permissionMatchers = value == null ? new ArrayList<PermissionMatcher>() : value;
    }

    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue)
            throws IOException {
        String[] perms = (String[]) mappedValue;
        if (perms != null && request instanceof HttpServletRequest) {
            // A new array keeps the configured mappedValue, which is shared by every request,
            // unchanged.
            String[] resolved = new String[perms.length];
            for (int i = 0; i < perms.length; i++) {
                String perm = perms[i];
                for (PermissionMatcher matcher : permissionMatchers) {
                    perm = matcher.matchAndReplace((HttpServletRequest) request, perm);
                }
                resolved[i] = perm;
            }
            perms = resolved;
        }
        // Null permissions or a non-HTTP request pass through untouched; Shiro's parent allows
        // access when no permissions are given.
        return super.isAccessAllowed(request, response, perms);
    }

    /**
     * A request for an HTML page: a .html/.htm path, or a browser asking for text/html.
     */
    protected boolean isHtml(HttpServletRequest request) {
        // Lower-casing lets ".HTML" match; a null URI stays null, and endsWith returns false for
        // it.
        String uri = StringUtils.lowerCase(request.getRequestURI());
        if (StringUtils.endsWith(uri, ".html") || StringUtils.endsWith(uri, ".htm")) {
            return true;
        }
        // A missing Accept header is null, which StringUtils.contains treats as no match.
        return StringUtils.contains(request.getHeader("Accept"), "text/html");
    }
}
