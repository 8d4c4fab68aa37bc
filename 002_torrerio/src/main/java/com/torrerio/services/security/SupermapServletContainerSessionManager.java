/*
 * Tracks every servlet container session so a request carrying a known Keycloak session ID is
 * bound back to the container session recorded for it, and writes an operation log when a
 * logged-in session times out. getSession looks up sidMapper (Keycloak ID to container session ID)
 * and then sessionObjectMap (container ID to live HttpSession); if either lookup misses, it falls
 * back to the superclass. The nested listener fills and empties sessionObjectMap and clears
 * sidMapper entries as the container creates and destroys sessions. Both maps are static and
 * shared by all instances and container threads.
 */
package com.torrerio.services.security;

import com.google.common.collect.BiMap;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.mgt.SessionKey;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.apache.shiro.web.session.HttpServletSession;
import org.apache.shiro.web.session.mgt.ServletContainerSessionManager;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 增加session过期对应的LogoutSessionManager功能,监听器负责在session过期后删除keycloak映射,
 *
 *
 * 同时记录日志
 *
 */
public class SupermapServletContainerSessionManager extends ServletContainerSessionManager implements LogoutSessionManager{

    /**
     * Keyed by container session ID; written only by SessionListener, so it holds sessions only
     * while that listener is registered with the container.
     */
    protected static Map<String, HttpSession> sessionObjectMap = new ConcurrentHashMap<String, HttpSession>();


    protected static final OperationResourceManager operationResource = new OperationResourceManager(
            "com.torrerio.services.rest.SecurityResource");
    /**
     * Logger used by logOperationLog; its messages come from operationResource.
     */
    protected static LocLogger operationLocLogger = LogUtil.getOperationLocLogger(SupermapServletContainerSessionManager.class, operationResource);

    @Override
    public Session getSession(SessionKey key) throws SessionException {


        // Only HTTP keys can carry the Keycloak session ID request attribute; other keys go
        // straight to the superclass.
        if (WebUtils.isHttp(key)) {
            HttpServletRequest request = WebUtils.getHttpRequest(key);
            //保存的是keycloak的会话
            Object attribute = request.getAttribute(KEYCLOAK_SESSION_ID);
            if ((attribute instanceof String)) {

                //如果sidMapper中包含keycloak的会话ID,表明客户端带了上次返回的session_state
                if (sidMapper.containsKey(attribute)) {
                    //从sidMapper根据sessionId找tomcat会话
                    String tomcatSessionID = sidMapper.get(attribute);
                    //根据sid找容器会话，有的话返回，没有的话就移除sidmapper的映射
                    HttpSession httpSession = sessionObjectMap.get(tomcatSessionID);
                    // A live container session is wrapped directly, using the current request's
                    // remote host, and the superclass lookup is skipped.
                    if (httpSession != null) {
                        return createSession(httpSession, request.getRemoteHost());
                    } else {
                        // The mapped container session is gone, so the stale Keycloak entry is
                        // dropped and normal lookup follows.
                        sidMapper.remove(attribute);
                    }
                }
            }
        }
        Session session = super.getSession(key);

        // Runs for every session the superclass returns, including null when none exists; the
        // mapping is recorded only on this path.
        saveKeycloakSessionMapper(session);
        return session;

    }


    /**
     * Logs only sessions that hold a Shiro principal collection; the client address is added when
     * the host attribute stored in the session is a String.
     */
    protected static void logOperationLog(HttpSession session, SecurityResource resourceInstance) {
        Object principalCollection = session
                .getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
        if (principalCollection instanceof PrincipalCollection) {
            OperationLogBasicInfo info = new OperationLogBasicInfo();
            info.userName = ((PrincipalCollection) principalCollection).getPrimaryPrincipal().toString();
            Object address = session.getAttribute(HttpServletSession.class.getName() + ".HOST_SESSION_KEY");
            if (address instanceof String) {
                info.clientAddress = (String)address;
            }

            operationLocLogger.info(operationResource.getMessage(resourceInstance, info.userName) + info);
        }
    }


    /**
     * Registered through the servlet annotation, so the container calls it for every session it
     * creates or destroys.
     */
    @WebListener
    public static class SessionListener implements HttpSessionListener {


        @Override
        public void sessionCreated(HttpSessionEvent se) {
            sessionObjectMap.put(se.getSession().getId(), se.getSession());
        }

        @Override
        public void sessionDestroyed(HttpSessionEvent se) {

            // Cleanup runs whether the session timed out or was invalidated, so neither map keeps
            // a dead session.
            String key = se.getSession().getId();
            sessionObjectMap.remove(key);
            //1、删除sidMapper里面的映射
            sidMapper.inverse().remove(key);
            // 判断会话是否超时
            if (!isExpired(se.getSession())) {
                // Explicitly invalidated sessions, such as logouts, end here and write no expiry
                // log.
                return;
            }

            //超时处理:
            //1、登录会话,记录下线日志
            Object pricinpals = se.getSession().getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
            if (pricinpals instanceof PrincipalCollection) {
                logOperationLog(se.getSession(), SecurityResource.SESSION_LISTENER_SESSION_EXPIRE);
            }



        }



        /**
         * Timeout test in milliseconds: with a 1800-second limit, a session last used 1,800,000 ms
         * or more before destruction counts as expired.
         */
        protected boolean isExpired(HttpSession session) {
            return System.currentTimeMillis() - session.getLastAccessedTime() >= session.getMaxInactiveInterval() * 1000L;
        }


    }
}
