/*
 * Static helpers that connect servlet requests to Shiro. getSubject binds a WebSubject to the
 * current thread using the manager set through setShiroSecurityManager, and later calls on that
 * thread reuse it. Login helpers store the logged-in subject in a request attribute; guest logins
 * also set a flag so callers can find the subject and log it out through
 * logoutTokenAuthentication, isLogoutFlag and removeLogoutFlag. Session helpers reach an
 * IServerSessionManager through the subject's security manager, while the realm helpers search the
 * manager bound to the thread. The class also saves referer URLs in the session and resolves the
 * shiro.ini location.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Collection;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.subject.support.WebDelegatingSubject;
import org.slf4j.cal10n.LocLogger;

public class ShiroUtil {
    public static final String ATTRIBUTE_NAME_ANOTHER_PLACE_LOGIN = "anotherPlaceLogin";
    public static final String SHIRO_INI_RESOURCENAME = "shiro.ini";
    public static final String SHIRO_URLS_INI_RESOURCENAME = "shiroUrls.ini";
    public static final String SHIRO_CUSTOM_URLS_INI_RESOURCENAME = "shiroCustomUrls.ini";
    /**
     * Read only by getSubject; the realm and authentication helpers use ThreadContext's security
     * manager, which can be a different object.
     */
    private static org.apache.shiro.mgt.SecurityManager securityManager;

    public static final String SHIRO_REQUEST_REFERER = "shiro_request_referer";
    private static final String LOGOUT_WHEN_COMPLETED_ATTR = "com.torrerio.logoutwhenrequestcompleted";
    private static final String SUBJECT_OF_CURRENT_REQUEST_ATTR = "com.torrerio.subjectofcurrentrequest";
    private static final String LOGOUT_PATH = "/logout";
    private static final String LOGIN_PATH = "/login";

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ShiroUtil.class, resourceManager);

    public static org.apache.shiro.mgt.SecurityManager getShiroSecurityManager() {
        return securityManager;
    }


    /**
     * 安全管理器装载入口
     *
     * @param shiroSecurityManager
     */
    public static void setShiroSecurityManager(org.apache.shiro.mgt.SecurityManager shiroSecurityManager) {
        securityManager = shiroSecurityManager;
    }

    /**
     * 首先从ThreadLocal中获取
     * 第一次登录，创建subject对象. 第二次从ThreadLocal中获取
     *
     * @param request
     * @param response
     * @return
     */
    public static Subject getSubject(HttpServletRequest request, HttpServletResponse response) {
        Subject subject = ThreadContext.getSubject();
        // A subject already bound to the thread wins, even one from another security manager;
        // nothing here unbinds it.
        if (subject != null) {
            return subject;
        }

        if (securityManager == null) {
            throw new IllegalStateException("shiroSecurityManager does not initizlized yet");
        }

        WebSubject.Builder builder = new WebSubject.Builder(securityManager, request, response);
        WebSubject webSubject = builder.buildWebSubject();
        ThreadContext.bind(webSubject);
        return webSubject;
    }

    /**
     * 登录
     *
     * @param request
     * @param response
     * @param userName
     */
    public static void login(HttpServletRequest request, HttpServletResponse response, UsernamePasswordToken userName) {
        // Shiro's login throws AuthenticationException on failure, and then no request attribute
        // or user name is stored.
        Subject currentSubject = getSubject(request, response);
        doLogin(currentSubject, request, userName);
    }

    /**
     * 异地登录
     *
     * @param request
     * @param response
     * @param username
     */
    public static boolean anotherPlaceLogin(HttpServletRequest request, HttpServletResponse response, String username) {
        Optional<IServerSessionManager> sessionManager = findSessionManager(request, response);
        // Returns false when the subject, its security manager or its session manager is not of
        // the expected type, so the check is skipped.
        if (!sessionManager.isPresent()) {
            return false;
        }
        String remoteAddress = request.getRemoteAddr();
        return sessionManager.get().anotherPlaceLogin(username, remoteAddress);
    }

    /**
     * 清除异地登陆
     *
     * @param request
     * @param response
     * @param loginUserName
     */
    public static void logoutAnotherPlaceLogin(HttpServletRequest request, HttpServletResponse response, String loginUserName) {
        findSessionManager(request, response).ifPresent((manager) -> {
            manager.logoutAnotherPlaceLogin(loginUserName, request.getRemoteAddr());
        });
    }

    /**
     * 记录登录信息
     * @param request
     * @param response
     * @param userName
     */
    public static void recordLoginInfo(HttpServletRequest request, HttpServletResponse response, String userName) {
        Optional<IServerSessionManager> sessionManager = findSessionManager(request, response);
        if (!sessionManager.isPresent()) {
            return;
        }

        sessionManager.get().addLoginInfo(userName, request, response);
    }

    private static Optional<IServerSessionManager> findSessionManager(HttpServletRequest request, HttpServletResponse response) {
        // May throw IllegalStateException through getSubject when no subject is bound and no
        // security manager was set. Each unwrapping step returns empty on a type mismatch.
        Subject subject = getSubject(request, response);
        if (!(subject instanceof WebDelegatingSubject)) {
            return Optional.empty();
        }

        org.apache.shiro.mgt.SecurityManager securityManager = ((WebDelegatingSubject) subject).getSecurityManager();
        if (!(securityManager instanceof DefaultWebSecurityManager)) {
            return Optional.empty();
        }

        SessionManager sessionManager = ((DefaultWebSecurityManager) securityManager).getSessionManager();
        if (!(sessionManager instanceof IServerSessionManager)) {
            return Optional.empty();
        }

        return Optional.of((IServerSessionManager) sessionManager);
    }

    /**
     * 执行登录，并将subject放入请求属性
     */
    private static void doLogin(Subject subject, HttpServletRequest request, UsernamePasswordToken user) {
        subject.login(user);
        // The attribute lets logoutTokenAuthentication find this subject later in the same
        // request.
        request.setAttribute(SUBJECT_OF_CURRENT_REQUEST_ATTR, subject);
        String username = (String) subject.getPrincipal();

        // The guest token in loginAsGuest carries this same permission string, and the user name
        // is published only for subjects that are not permitted it.
        if (!subject.isPermitted("denied:guestonly")) {
            HttpUtil.putCurrentUserName(username, request);
        }
    }

    public static void logoutTokenAuthentication(HttpServletRequest req) {
        // Does nothing when no login in this request stored a subject.
        Subject token = (Subject) req.getAttribute(SUBJECT_OF_CURRENT_REQUEST_ATTR);
        if (token != null) {
            token.logout();
        }
    }

    public static boolean isLogoutFlag(HttpServletRequest req) {
        // Boolean.valueOf(String) is true only for "true" in any case; a missing attribute gives
        // false.
        return Boolean.valueOf((String) req.getAttribute(LOGOUT_WHEN_COMPLETED_ATTR));
    }

    public static void removeLogoutFlag(HttpServletRequest req) {
        req.removeAttribute(LOGOUT_WHEN_COMPLETED_ATTR);
    }

    public static String getCurrentUserName() {
        Subject subject = ThreadContext.getSubject();
        return subject != null ? (String) subject.getPrincipal() : null;
    }

    public static void loginAsGuest(HttpServletRequest req, HttpServletResponse res, WebSubject webSubject) {
        // 构造一个guest user，并将它赋予认证token，用于后续唯一标识，限制。
        UsernamePasswordToken usernamePasswordToken = new BuiltInToken("GUEST","EVERYONE","denied:guestonly").lookupPermission(true);
        doLogin(webSubject, req, usernamePasswordToken);

        // Binding makes later getSubject and getCurrentUserName calls on this thread return the
        // guest subject.
        ThreadContext.bind(webSubject);

        req.setAttribute(SUBJECT_OF_CURRENT_REQUEST_ATTR, webSubject);
        // 请求完成时登出游客身份
        req.setAttribute(LOGOUT_WHEN_COMPLETED_ATTR, "true");
    }

    /**
     * Drops the extension of the last path segment: "/a/map.json" gives "/a/map"; "/a/b.c/d" and
     * URIs without a dot are kept whole.
     */
    public static String stripLastSegmentExtension(String requestUri) {
        // Only the last dot counts: "/a/x.tar.gz" gives "/a/x.tar".
        return StringUtils.lastIndexOf(requestUri, '.') > StringUtils.lastIndexOf(requestUri, '/')
                ? StringUtils.substringBeforeLast(requestUri, ".") : requestUri;
    }

    public static String getReferer(HttpServletRequest servletRequest) {
        // getSession() creates a session if none exists; the result is null when no referer was
        // saved.
        return (String) servletRequest.getSession().getAttribute(SHIRO_REQUEST_REFERER);
    }

    /**
     * 保存referer到session
     *
     * @param httpServletRequest
     */
    static void saveReferer(HttpServletRequest httpServletRequest) {
        String requestURI = null;
        // Any URI containing "/login", "/logout" or "shiro-cas" anywhere is skipped, for example
        // "/api/login-info", so the saved referer never points at such a path.
        if (!isShiroCasRequest(httpServletRequest) && !isLogoutRequest(httpServletRequest) && !isLoginRequest(httpServletRequest)) {
            requestURI = httpServletRequest.getRequestURI();
            StringBuilder stringBuilder = new StringBuilder(requestURI);
            String queryString = httpServletRequest.getQueryString();
            if (StringUtils.isNotEmpty(queryString)) {
                stringBuilder.append("?").append(queryString);
            }

            // Stores the path plus query string, without scheme or host. For example, "/map?id=3"
            // is saved for request URI "/map" with query "id=3".
            httpServletRequest.getSession().setAttribute(SHIRO_REQUEST_REFERER, stringBuilder.toString());
        }
    }

    private static boolean isLogoutRequest(HttpServletRequest httpServletRequest) {
        return httpServletRequest.getRequestURI().contains(LOGOUT_PATH);
    }

    private static boolean isLoginRequest(HttpServletRequest httpServletRequest) {
        return httpServletRequest.getRequestURI().contains(LOGIN_PATH);
    }

    private static boolean isShiroCasRequest(HttpServletRequest httpServletRequest) {
        return httpServletRequest.getRequestURI().contains("shiro-cas");
    }


    public static boolean isCasRealmEnabled() {
        Manager instance = Manager.getInstance();
        // Security disabled on an existing Manager forces false; with no Manager instance, the
        // decision rests on the realm alone.
        if (instance != null && !instance.isSecurityEnabled()) {
            return false;
        }
        CasRealm casRealm = getCasRealm();
        if (casRealm != null && casRealm.isEnabled()) {
            return true;

        }
        return false;

    }

    public static boolean isLdapRealmEnabled() {
        Manager instance = Manager.getInstance();
        if (instance != null && !instance.isSecurityEnabled()) {
            return false;
        }
        LdapRealm ldapRealm = getLdapRealm();
        // Besides the Manager check, this needs an LdapRealm on the thread's security manager
        // whose config has enabled set.
        if (ldapRealm != null && ldapRealm.getLdapConfig().enabled) {
            return true;

        }
        return false;

    }


    public static CasRealm getCasRealm() {
        return getRealm(CasRealm.class);
    }

    public static LdapRealm getLdapRealm() {
        return getRealm(LdapRealm.class);
    }


    public static <T> T getRealm(Class<T> realmClass) {
        // Returns the first realm of the requested class in the manager's order. Returns null when
        // the thread has no RealmSecurityManager or no realm matches.
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager instanceof RealmSecurityManager) {

            Collection<Realm> realms = ((RealmSecurityManager) securityManager).getRealms();
            for (Realm rm : realms) {
                if (realmClass.isInstance(rm)) {
                    return (T) rm;
                }

            }

        }

        return null;

    }


    public static AuthenticationInfo authenticateToken(AuthenticationToken token) {
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager instanceof RealmSecurityManager) {

            Collection<Realm> realms = ((RealmSecurityManager) securityManager).getRealms();
            // Realms are tried in order, and the first non-null info wins. An
            // AuthenticationException stops the search and propagates; any other runtime exception
            // is logged at debug and the next realm is tried.
            for (Realm rm : realms) {
                try {
                    if (!rm.supports(token)) {
                        continue;
                    }
                    AuthenticationInfo authenticationInfo = rm.getAuthenticationInfo(token);
                    if (authenticationInfo == null) {
                        continue;
                    }
                    return authenticationInfo;
                } catch (AuthenticationException e) {
                    throw e;
                } catch (RuntimeException e) {
                    logger.debug(e.getMessage(), e);
                }

            }

        }
        // Null when the thread has no RealmSecurityManager or no realm returned info.
        return null;

    }

    public static File getShiroIniFile(String fileName) {
        String name = fileName;
        // A null name selects shiro.ini; any other name is resolved against the same config
        // directory.
        if (name==null){
            name = ShiroUtil.SHIRO_INI_RESOURCENAME;
        }
        return new File(Tool.getConfigPath(), name);
    }

}
