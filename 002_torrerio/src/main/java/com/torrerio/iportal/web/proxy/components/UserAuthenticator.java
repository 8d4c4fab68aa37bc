/*
 * Contract that turns an incoming request into an access profile, or into null when no user can be
 * derived from it.
 */
package com.torrerio.iportal.web.proxy.components;

import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户的校验接口
 */
public interface UserAuthenticator {
    AccessProfile authenticate(HttpServletRequest request);
}
