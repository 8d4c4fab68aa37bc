// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.ext.servlet;

import javax.servlet.http.HttpServletRequest;

import org.restlet.Request;

/** The servlet objects behind a call that a ServletAdapter runs. */
public final class ServletUtils {
    /** Attribute under which ServletAdapter keeps the servlet request of its call. */
    static final String REQUEST_ATTRIBUTE = "org.restlet.ext.servlet.request";

    private ServletUtils() {
    }

    /** The servlet request of the call, or null when the call did not come through a ServletAdapter. */
    public static HttpServletRequest getRequest(Request request) {
        Object servletRequest = request == null ? null : request.getAttributes().get(REQUEST_ATTRIBUTE);
        return servletRequest instanceof HttpServletRequest ? (HttpServletRequest) servletRequest : null;
    }
}
