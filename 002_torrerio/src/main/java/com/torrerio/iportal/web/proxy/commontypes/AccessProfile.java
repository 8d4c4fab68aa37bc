/*
 * Wraps the authenticated user that the proxy access checks receive; the constructor rejects a
 * null user with a NullPointerException.
 */
package com.torrerio.iportal.web.proxy.commontypes;

import com.google.common.base.Preconditions;
import com.torrerio.services.security.User;

/**
 * 代理校验需要的归档信息
 */
public class AccessProfile {
    private final User user;

    public AccessProfile(User user) {
        this.user = Preconditions.checkNotNull(user);
    }

    public User getUser() {
        return user;
    }
}
