/*
 * Authenticates from the Shiro subject bound to the current thread, so it yields a user only when
 * a subject with a non-empty principal is bound there. The principal's string form becomes the
 * user name. Roles come from the proxy cache or, on a miss, from security storage, after which the
 * new user is cached under that name.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.security.SecurityStorageManager;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.services.security.User;

import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.stereotype.Service;

/**
 * 从用户会话中获取用户信息
 */
@Service("portalShiroUserAuthenticator")
public class PortalShiroUserAuthenticatorImpl implements UserAuthenticator {
    @Resource(name = "proxyCacheComponentWrapper")
    private ProxyCacheComponent cacheComponent;

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {

        IportalUser user = loadCurrentUser();

        if (user == null) {
            return null;
        }

        return new AccessProfile(user);
    }

    private IportalUser loadCurrentUser() {
        // 线程共享的 目前只存在一个subject
        Subject subject = ThreadContext.getSubject();
        if (subject == null || subject.getPrincipal() == null || StringUtils.isEmpty(subject.getPrincipal().toString())) {
            return null;
        }
        // A new IportalUser is built on every call. On a cache hit only the cached roles are
        // copied into it, not the cached object itself.
        IportalUser iportalUser = new IportalUser();
        iportalUser.name = subject.getPrincipal().toString();
        // 获取用户角色
        User user = cacheComponent.getUser(iportalUser.name);
        if (user == null) {
            Set<String> userRoles = SecurityStorageManager.getInstance().getUserRoles(iportalUser.name);
            // An empty role set yields an empty array, which is cached like any other.
            iportalUser.roles = userRoles.toArray(new String[userRoles.size()]);

            // 添加到缓存
            cacheComponent.addUser(iportalUser.name, iportalUser);
        } else {
            iportalUser.roles = user.roles;
        }
        return iportalUser;
    }
}
