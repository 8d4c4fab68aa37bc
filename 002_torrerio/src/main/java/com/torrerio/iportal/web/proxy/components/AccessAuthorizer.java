/*
 * Contract for deciding, after authentication, whether a request with a given access profile may
 * reach a given service; true allows the access.
 */
package com.torrerio.iportal.web.proxy.components;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问权限授权的接口
 */
public interface AccessAuthorizer {
    boolean isPermitted(HttpServletRequest request,
                        AccessProfile accessProfile,
                        ServiceInfo service);
}
