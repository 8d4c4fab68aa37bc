/*
 * A Shiro filter that, for HTML requests, first rejects any subject holding the
 * "denied:webmanager" permission. All other requests, and HTML requests that pass this check, are
 * decided by the parent filter's request-based permission parsing. Only HttpServletRequest is
 * accepted; any other request type raises IllegalArgumentException.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.subject.Subject;
import org.slf4j.cal10n.LocLogger;

public class ServiceManagerFilter extends ParsePermissionFromRequestFilter {
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    static LocLogger logger = LogUtil.getLocLogger(ServiceManagerFilter.class, resourceManager);

    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws IOException {
        if(!(request instanceof HttpServletRequest)){
            throw new IllegalArgumentException("only support HttpServletRequest");
        }
        HttpServletRequest req = (HttpServletRequest) request;

        if (isHtml(req)) {
            Subject s = getSubject(request, response);
            // The explicit deny is checked before the parent's rules, so a subject carrying it is
            // refused even when the parent would allow the request.
            if(s.isPermitted("denied:webmanager")){
                return false;
            }
        }
        return super.isAccessAllowed(request, response, mappedValue);
    }
}
