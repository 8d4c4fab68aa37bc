/*
 * Builds the Shiro SessionManager described by a SessionSetting. A null setting means the built-in
 * type. The built-in type without the logged-in-elsewhere check gets a
 * SupermapServletContainerSessionManager. Every other case gets an IServerSessionManager with an
 * HTTP-only session cookie, backed by a Redis or PostgreSQL session DAO for those types. A
 * positive timeout from the setting is then applied. A license that allows BASIC but not
 * DATABASE_ENGINE turns the Redis and PostgreSQL cases back into the container manager, with no
 * timeout applied.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.BuildInSessionSetting;
import com.torrerio.server.config.PostgreSQLSessionSetting;
import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.config.SessionType;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.PostgreSQLSessionDAO;
import com.torrerio.services.security.storages.RedisSessionDAO;

import java.util.logging.Logger;

import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;

public class DefaultSessionManagerFactory implements SessionManagerFactory {
    private static final String SESSION_ID_COOKIE_NAME = "SSESSIONID";
    private Logger logger = Logger.getLogger("sessionInstance");

    @Override
    public SessionManager newInstance(SessionSetting sessionSetting) throws ConnectionException {
        // Later reads come from the copy, or from a fresh BuildInSessionSetting when none is
        // given.
        SessionSetting setting = sessionSetting == null ? new BuildInSessionSetting() : sessionSetting.copy();
        if (setting.type == null) {
            throw new IllegalStateException("type of SessionSetting can not be null");
        }
        SessionManager retV = null;

        // Even the built-in type takes this branch when the logged-in-elsewhere check is
        // requested. A null setting counts as not requesting it.
        if ((sessionSetting == null ? false : sessionSetting.isCheckLoggedInAnotherPlace())
            || !SessionType.BuildIn.equals(setting.type)) {
            // In the built-in-with-check case neither DAO branch below runs, so no session DAO is
            // set here.
            DefaultWebSessionManager sessionManager = new IServerSessionManager();
            Cookie sessionIdCookie = new SimpleCookie(SESSION_ID_COOKIE_NAME);
            sessionIdCookie.setHttpOnly(true);
            sessionManager.setSessionIdCookie(sessionIdCookie);
            if (SessionType.Redis.equals(setting.type)) {
                // Returns early, so the timeout from the setting is not applied to the fallback
                // manager.
                if(LicenseChecker.isAllowed(LicenseType.BASIC) && !LicenseChecker.isAllowed(LicenseType.DATABASE_ENGINE)){
                    retV = new SupermapServletContainerSessionManager();
                    logger.warning("Insufficient license permission");
                    return retV;
                }
                sessionManager.setSessionDAO(new RedisSessionDAO((RedisSessionSetting) setting));
            } else if (!SessionType.BuildIn.equals(setting.type)) {
                if(LicenseChecker.isAllowed(LicenseType.BASIC) && !LicenseChecker.isAllowed(LicenseType.DATABASE_ENGINE)){
                    retV = new SupermapServletContainerSessionManager();
                    logger.warning("Insufficient license permission");
                    return retV;
                }
                PostgreSQLSessionDAO dao = new PostgreSQLSessionDAO((PostgreSQLSessionSetting) setting);
                // An unavailable database is only logged; the DAO is still installed.
                if (!dao.getAvaliable()) {
                    logger.warning("PostgreSQL session is unavaliable");
                }
                sessionManager.setSessionDAO(dao);
            }
            retV = sessionManager;
        } else {
            // Built-in without the check returns directly and skips applySessionTimeout.
            if (SessionType.BuildIn.equals(setting.type)) {
                return new SupermapServletContainerSessionManager();
            }
            throw new IllegalStateException(setting.type + " not suppport");

        }
        // Only this branch reaches here, so the cast always receives the DefaultWebSessionManager
        // created above.
        return applySessionTimeout((DefaultWebSessionManager)retV, setting.getTimeout());
    }

    private DefaultWebSessionManager applySessionTimeout(DefaultWebSessionManager sessionManager, long timeout) {
        // Zero or negative keeps Shiro's defaults. Otherwise validation runs at half the timeout:
        // 1800000 ms gives a 900000 ms interval.
        if (timeout > 0) {
            sessionManager.setGlobalSessionTimeout(timeout);
            sessionManager.setSessionValidationInterval(timeout / 2);
        }
        return sessionManager;
    }
}
