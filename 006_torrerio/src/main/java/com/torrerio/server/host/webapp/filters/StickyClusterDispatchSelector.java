/*
 * Picks the cluster member named by the request's _clusterStickyMember cookie, returning null when
 * there are no cookies, no such cookie, or no matching member.
 */
package com.torrerio.server.host.webapp.filters;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Cluster sticky a service manager by id in multi choices.
 */
public class StickyClusterDispatchSelector extends AbstractClusterDispatchSelector {

    @Override
    public ServiceInfo select(List<ServiceInfo> serviceInfos, HttpServletRequest request) {
        ServiceInfo result = null;
        Cookie[] cookies = request.getCookies();
        if (cookies == null || cookies.length == 0) {
            return null;
        }
        Cookie cookie = Arrays.stream(request.getCookies())
                .filter(Objects::nonNull)
                .filter(cook -> "_clusterStickyMember".equals(cook.getName()))
                .findAny()
                .orElse(null);
        if (cookie != null) {
            String cookieValue = cookie.getValue();
            // A member matches when the cookie text equals the decimal hashCode of its
            // serviceToken followed by "!!"; for token "a" that is 97*961 + 33*31 + 33 = 94273, so
            // the cookie must read "94273". A null token is concatenated as "null!!".
            result = serviceInfos.stream()
                    .filter(Objects::nonNull)
                    .filter(serviceInfo -> cookieValue.equals(String.valueOf((serviceInfo.serviceToken + "!!").hashCode())))
                    .findAny()
                    .orElse(null);
        }
        return result;
    }
}
