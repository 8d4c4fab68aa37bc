/*
 * Authenticates every request as a fixed principal, GUEST unless changed through setPrincipal,
 * without reading the request. It never returns null.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

/**
 * 简单认证
 */
@Service("guestAuthenticator")
public class SimpleAuthenticator implements UserAuthenticator {

    private String principal = "GUEST";

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {
        // Each call builds a new user with only its name assigned. The principal is read at call
        // time, so setPrincipal takes effect on the next request.
        User user = new User();
        user.name = principal;
        return new AccessProfile(user);
    }
}
