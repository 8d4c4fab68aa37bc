/*
 * Extends the web session manager to track, per user name, which sessions are logged in from which
 * remote IP, and to answer and act on logins from other places. onStart puts a new session's id on
 * the current request under RESPONSE_SSESSIONID. addLoginInfo later reads that attribute and
 * records the user, session and IP in two maps: one from user to session-to-IP, and one from
 * session to user. A listener drops entries when a session stops or expires, and
 * logoutAnotherPlaceLogin deletes other-IP sessions through the session DAO.
 */
package com.torrerio.services.security;

import com.google.common.collect.BiMap;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.session.mgt.SessionContext;
import org.apache.shiro.session.mgt.SessionKey;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * IServer 的 Session 管理器，记录并查询各账号的登录会话信息
 *
 */
public class IServerSessionManager extends DefaultWebSessionManager implements AnotherPlaceLoginChecker, LogoutSessionManager {

    /**
     * Request attribute that carries the id of a session started during the current request from
     * onStart to addLoginInfo.
     */
    private static final String responseSessionIdAttribute = "RESPONSE_SSESSIONID";

    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(IServerSessionManager.class, resourceManager);

    //第一层map，用户名
    //第二层map，Session Id 到登录 IP
    private volatile ConcurrentMap<String, ConcurrentMap<String, String>> loginSessionsByUser = new ConcurrentHashMap<>();
    //Session Id 到用户名
    private volatile ConcurrentHashMap<String, String> userByLoginSessionId = new ConcurrentHashMap<>();

    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IServerSessionManager.class, operationResource);

    public IServerSessionManager() {
        // The anonymous listener keeps the login maps in step with the session lifecycle: a
        // stopped or expired session loses its login record, and ids that are not Strings are
        // skipped because the maps are keyed by String.
        this.getSessionListeners().add(new SessionListener() {
            @Override
            public void onStop(Session session) {
                logger.debug("session " + session.getId() + " is stoping");
                Optional<String> sessionId_JO = sessionIdOf(session);
                if (!sessionId_JO.isPresent()) {
                    return;
                }
                String sessionId = sessionId_JO.get();
                removeLoginInfo(sessionId);
            }

            @Override
            public void onStart(Session session) {
                logger.debug("session " + session.getId() + " is starting");
            }

            @Override
            public void onExpiration(Session session) {
                logger.debug("session " + session.getId() + " is expiration");
                Optional<String> sessionId_JO = sessionIdOf(session);
                if (!sessionId_JO.isPresent()) {
                    return;
                }
                String sessionId = sessionId_JO.get();
                removeLoginInfo(sessionId);
            }

            private Optional<String> sessionIdOf(Session session) {
                Serializable sessionId_s = session.getId();
                if (!(sessionId_s instanceof String)) {
                    return Optional.empty();
                }

                return Optional.of((String) sessionId_s);
            }
        });
        this.getSessionListeners().add(new LogSessionListener());
    }

    /**
     * Looks for the id in the session cookie first and then in a JSESSIONID path segment parameter
     * of the request URI, recording on the request which source it came from. A found id is stored
     * with REFERENCED_SESSION_ID_IS_VALID set to true.
     */
    protected Serializable getSessionId(ServletRequest request, ServletResponse response) {
        String id = getSessionIdCookieValue(request, response);
        if (id != null) {
            request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE, "cookie");
        } else {
            //not in a cookie, or cookie is disabled - try the request URI as a fallback (i.e. due to URL rewriting):

            //try the URI path segment parameters
            id = getUriPathSegmentParamValue(request, "JSESSIONID");

            if (id != null) {
                request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE, "url");
            }
        }
        if (id != null) {
            request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID, id);
            request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_IS_VALID, Boolean.TRUE);
        }
        return id;
    }

    protected String getSessionIdCookieValue(ServletRequest request, ServletResponse response) {
        // Returns null when session id cookies are disabled or the request is not an HTTP request.
        if (!isSessionIdCookieEnabled()) {
            return null;
        }
        if (!(request instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        Cookie cookie = getSessionIdCookie();
        return cookie.readValue(httpRequest, WebUtils.toHttp(response));
    }

    /**
     * Takes the value of the last paramName= found after the first semicolon, up to the next
     * semicolon. Example: /app/map;JSESSIONID=abc;x=1 leaves JSESSIONID=abc;x=1 after the first
     * semicolon; the value starts after JSESSIONID= and is cut at the next semicolon, giving abc.
     */
    protected String getUriPathSegmentParamValue(ServletRequest servletRequest, String paramName) {
        if (!(servletRequest instanceof HttpServletRequest)) {
            return null;
        }
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String uri = request.getRequestURI();
        if (uri == null) {
            return null;
        }

        int queryStartIndex = uri.indexOf('?');
        if (queryStartIndex >= 0) { //get rid of the query string
            uri = uri.substring(0, queryStartIndex);
        }

        int index = uri.indexOf(';'); //now check for path segment parameters:
        if (index < 0) {
            //no path segment params - return:
            return null;
        }

        //there are path segment params, let's get the last one that may exist:
        String param = paramName + "=";
        String uriSubstring = uri.substring(index + 1);
        int startIndex = uriSubstring.lastIndexOf(param);
        if (startIndex < 0) {
            return null;
        }

        String paramValue = uriSubstring.substring(startIndex + param.length());
        index = paramValue.indexOf(';');
        if (index >= 0) { //strip off any following path segment params
            paramValue = paramValue.substring(0, index);
        }
        return paramValue;
    }

    @Override
    public void addLoginInfo(String userName, HttpServletRequest request, HttpServletResponse response) {
        // Records nothing unless onStart ran for this request and left the new session id on it,
        // so this must be called in the same request that created the login session. compute makes
        // creating and filling the inner map atomic per user, and a repeat call for the same
        // session overwrites its IP.
        sessionIdFromRequest(request).ifPresent(sessionId -> {
            String remoteIp = request.getRemoteAddr();
            loginSessionsByUser.compute(userName, (name, current) -> {
                ConcurrentMap<String, String> target = current == null ? new ConcurrentHashMap<>() : current;
                target.put(sessionId, remoteIp);
                return target;
            });
            userByLoginSessionId.put(sessionId, userName);
        });
    }

    private Optional<String> sessionIdFromRequest(HttpServletRequest request) {
        Object sessionId = request.getAttribute(responseSessionIdAttribute);
        if (!(sessionId instanceof String)) {
            return Optional.empty();
        }
        return Optional.of((String) sessionId);
    }

    @Override
    public void removeLoginInfo(String sessionId) {
        // Both maps are cleaned: the session-to-user entry always, and the user's session map only
        // when a user was recorded. Returning null from computeIfPresent drops the user's inner
        // map once its last session is gone, so an absent user means no recorded sessions. Unknown
        // session ids are a no-op.
        String user = userByLoginSessionId.get(sessionId);
        userByLoginSessionId.remove(sessionId);
        if (StringUtils.isEmpty(user)) {
            return;
        }
        loginSessionsByUser.computeIfPresent(user, (name, sessions) -> {
            sessions.remove(sessionId);
            return sessions.isEmpty() ? null : sessions;
        });
    }

    @Override
    public boolean anotherPlaceLogin(String userName, String remoteIp) {
        // Returns true when any recorded session for the user has an IP other than remoteIp.
        // Example: sessions s1 from ipA and s2 from ipB, asked with ipA, give true; with only ipA
        // sessions the answer is false. Blank arguments or no sessions give false.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(remoteIp)) {
            return false;
        }
        ConcurrentMap<String, String> loginSessions = loginSessionsByUser.get(userName);
        if (loginSessions == null) {
            return false;
        }
        if (loginSessions.size() == 0) {
            return false;
        }
        Collection<String> logs = loginSessions.values();
        List<String> loginIps = new ArrayList<>();
        loginIps.addAll(logs);
        Optional optional = loginIps.stream().filter(loginIp-> !remoteIp.equals(loginIp)).findAny();
        if (optional.isPresent()) {
            return true;
        }
        return false;
    }

    @Override
    public void logoutAnotherPlaceLogin(String userName, String loginIp) {
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(loginIp)) {
            return;
        }
        ConcurrentMap<String, String> loginSessions = loginSessionsByUser.get(userName);
        if (loginSessions == null || loginSessions.size() == 0) {
            return;
        }
        // Session ids are gathered first from the user's records, then matched by their string
        // form against the DAO's active sessions. Each match is deleted and its login record
        // removed, so the maps keep no ids of deleted sessions. Sessions from loginIp itself are
        // kept.
        List<String> otherLoginSessions = new ArrayList<>();
        loginSessions.forEach((sessionId, sessionIp) -> {
            if(!StringUtils.equals(loginIp, sessionIp)) {
                otherLoginSessions.add(sessionId);
            }
        });

        if(CollectionUtils.isNotEmpty(otherLoginSessions)) {
            SessionDAO sessionDAO = getSessionDAO();
            Collection<Session> sessions = sessionDAO.getActiveSessions();
            for(Session session : sessions) {
                String sessionId = String.valueOf(session.getId());
                if(otherLoginSessions.contains(sessionId)) {
                    // 删除其他地点登录的会话，并移除记录的登录信息
                    sessionDAO.delete(session);
                    removeLoginInfo(sessionId);
                }
            }
        }
    }

    @Override
    protected void onStart(Session session, SessionContext context) {
        // Runs the parent's start handling first, then publishes the new id on the request for
        // addLoginInfo; contexts without an HTTP request, or non-String ids, leave nothing on the
        // request.
        super.onStart(session, context);

        HttpServletRequest request = WebUtils.getHttpRequest(context);

        if (null == request) {
            return;
        }

        Serializable sessionId = session.getId();
        if (!(sessionId instanceof String)) {
            return;
        }
        request.setAttribute(responseSessionIdAttribute, (String) sessionId);
    }

    @Override
    public Session getSession(SessionKey key) throws SessionException {

        // When the request carries a String KEYCLOAK_SESSION_ID attribute that sidMapper maps, the
        // mapped id is tried first. If no session exists for it, the mapping is removed and lookup
        // falls back to the given key, whose result is then passed to saveKeycloakSessionMapper.
        ServletRequest request = WebUtils.getHttpRequest(key);

        Object sessionId = request == null ? null : request.getAttribute(KEYCLOAK_SESSION_ID);

        if (sessionId instanceof String && ((BiMap) sidMapper).containsKey(sessionId)) {
            String principalSessionId = (String) ((BiMap) sidMapper).get(sessionId);
            Session session = super.getSession(new DefaultSessionKey(principalSessionId));
            if (null != session) {
                return session;
            }
            ((BiMap) sidMapper).remove(sessionId);
        }
        Session session = super.getSession(key);
        saveKeycloakSessionMapper(session);
        return session;

    }
}
