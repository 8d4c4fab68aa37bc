package com.torrerio.server.host.webapp.filters;

import com.google.common.collect.Lists;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a dispatch rule to select a appropriate {@link AbstractClusterDispatchSelector}
 * to dispatch the http request in cluster environment.
 */
public class ClusterDispatchRuleHelper {

    /**
     * Substring patterns. A request URL containing any of them goes to the sticky selector.
     */
    private final static List<String> stickyUrlPatterns = Lists.newArrayList(
            "/rest/realspace/login"
    );

    /**
     * Dispatch rule
     *
     * @param request the http servlet request
     * @return the servlet dispatcher selector
     */
    public static AbstractClusterDispatchSelector getDispatchSelector(HttpServletRequest request) {
        // getRequestURL excludes the query string, so patterns are matched against scheme, host
        // and path only.
        String requestURL = request.getRequestURL().toString();
        if (StringUtils.isBlank(requestURL)) {
            // A new selector is created on every call.
            return new DefaultClusterDispatchSelector();
        } else if (stickyUrlPatterns.stream().anyMatch(requestURL::contains)) {
            return new StickyClusterDispatchSelector();
        } else {
            return new DefaultClusterDispatchSelector();
        }
    }
}
