/*
 * Applies the at-least-one-successful rule across realms, except that a locked account reported by
 * any realm ends the whole login attempt at once.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLNonTransientConnectionException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.pam.AtLeastOneSuccessfulStrategy;
import org.apache.shiro.realm.Realm;
import org.slf4j.cal10n.LocLogger;
import org.springframework.dao.NonTransientDataAccessException;

/**
 * 登录认证策略，若账号被锁定则直接抛出该异常，中断认证
 *
 */
public class InterruptedWhenAccountLockedStrategy extends AtLeastOneSuccessfulStrategy {
    private static final ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(InterruptedWhenAccountLockedStrategy.class, resourceManager);

    @Override
    public AuthenticationInfo afterAttempt(Realm realm, AuthenticationToken token, AuthenticationInfo singleRealmInfo, AuthenticationInfo aggregateInfo, Throwable t) throws AuthenticationException {
        // Rethrowing here stops the remaining realms from being tried, so another realm cannot
        // authenticate a locked account.
        if (t instanceof LockedAccountException) {
            throw (LockedAccountException)t;
        } else if (t instanceof NonTransientDataAccessException && ((NonTransientDataAccessException)t).contains(SQLNonTransientConnectionException.class)) {
            // A data access failure caused by a non-transient SQL connection error gets a
            // localized warning. Like any other failure, it then passes to the parent strategy,
            // which lets the next realm be tried.
            logger.warn(SecurityManageResource.DATABASE_CONNECTION_FAILED_BECAUSE_ON_ACCESS_OR_INCORRECT_INFORMATION, "");
            logger.debug(t.getMessage(), t);
        }
        return super.afterAttempt(realm, token, singleRealmInfo, aggregateInfo, t);
    }
}
