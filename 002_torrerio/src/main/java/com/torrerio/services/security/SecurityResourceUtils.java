/*
 * Runs form login over the servlet API with Shiro. doLogin renews the HTTP session, calls
 * loginUser, and may then turn a successful login into a failure when the password must be changed
 * or when an iPortal caller lacks the general portal permission; on success it also fills in a
 * redirect target. loginUser calls ShiroUtil to log in, record the login and detect logins
 * elsewhere, and writes an operation log entry for success, a locked account or other failure.
 * authenticateToken checks a token through a static, replaceable Authenticatiable, which by
 * default delegates to ShiroUtil.
 */
package com.torrerio.services.security;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.LoggedInAnotherPlaceProcessingStrategy;
import com.torrerio.server.config.ModifyPasswordSetting;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class SecurityResourceUtils {
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger log = LogUtil.getLocLogger(SecurityResourceUtils.class, resourceManager);
    /**
     * Messages from this bundle, logged through operationLog, form the operation log entries
     * written on each login outcome.
     */
    protected final static OperationResourceManager operationResource = new OperationResourceManager(
            "com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLog = LogUtil.getOperationLocLogger(SecurityResourceUtils.class,
            operationResource);
    /**
     * Static, so one authenticator is shared by every caller of authenticateToken until
     * setAuthenticatiable replaces it.
     */
    private static Authenticatiable authenticatiable = new DefaultAuthenticatiable();



    /**
     * Builds the suffix appended to each operation log message: the user name, the client address
     * and the requested URL.
     */
    private static OperationLogBasicInfo buildOperationLogInfo(HttpServletRequest request, String userName) {
        OperationLogBasicInfo info = new OperationLogBasicInfo();
        info.userName = userName;
        info.clientAddress = request.getRemoteAddr().toString();
        info.requestURL = request.getRequestURL().toString();
        return info;
    }

    /**
     * Plain login, equivalent to calling the full overload with isFromIPortal false, which skips
     * the portal permission check.
     */
    public static LoginResult doLogin(HttpServletRequest request, HttpServletResponse response, Manager manager, LoginPostParameter loginParam) {
        return doLogin(request, response, manager, loginParam, false);
    }

    /**
     * 登录
     * @param request
     * @param response
     * @param loginParam
     * @return
     */
    public static LoginResult doLogin(HttpServletRequest request, HttpServletResponse response, Manager manager, LoginPostParameter loginParam, boolean isFromIPortal) {
        // Authentication runs in a fresh session with a new id, while the attributes of the old
        // session are carried over.
        renewSession(request);
        boolean rememberme = loginParam.rememberme;
        // When the server setting disables remember-me, it overrides whatever the client asked
        // for.
        if (manager.getSetting().disableRememberMe) {
            rememberme = false;
        }
        LoginResult result = loginUser(request, response, manager,
                new UsernamePasswordToken(loginParam.username, loginParam.password, rememberme));
        // 增加密码更改策略判断,系统用户和免密码的除外
        if (result.succeed) {
            // The password-age policy only applies to users the manager finds and that hold
            // neither the NOPASSWORD nor the SYSTEM role.
            User user = manager.getUser(loginParam.username);
            if (user != null) {
                List roleList = Arrays.asList(user.roles);
                if (!roleList.contains("NOPASSWORD") && !roleList
                        .contains("SYSTEM")) {
                    if (manager.getSetting() != null
                            && manager.getSetting().passwordProtectedSetting != null
                            && manager.getSetting().passwordProtectedSetting.modifyPasswordSetting != null) {
                        ModifyPasswordSetting modifyPasswordSetting =
                                manager.getSetting().passwordProtectedSetting.modifyPasswordSetting;
                        // A null passwordLastModified becomes 0, which the first-login and
                        // after-reset checks read as a password that was never changed.
                        Long lastModifiedTime = user.passwordLastModified == null ? 0L : user
                                .passwordLastModified.getTime();

                        // Adds the interval in milliseconds to the last change time; for 90 days
                        // that is 90*86,400,000 = 7,776,000,000 ms after passwordLastModified.
                        Long expireTime = modifyPasswordSetting.pwdModifyIntervalInDays * 24 * 60 * 60 * 1000L + lastModifiedTime;
                        // 首次登录时是否必须修改密码
                        boolean mustModifyFirstLogin = modifyPasswordSetting.pwdMustModifyAfterFirstLogin
                                && (lastModifiedTime == 0);
                        // 重置密码后是否必须修改密码
                        boolean mustModifyAfterReset = modifyPasswordSetting.pwdMustModifyAfterReset
                                && (lastModifiedTime == 0);
                        // 按时间间隔判断是否过期
                        boolean overDue = (modifyPasswordSetting.pwdModifyIntervalInDays != 0)
                                && (expireTime <= new Date().getTime());
                        // Any one condition rejects the login. The first-login and after-reset
                        // flags also need lastModifiedTime 0. overDue needs a nonzero interval and
                        // an expiry at or before now; for example, an interval of 30 days with the
                        // last change 31 days ago is overdue, while an interval of 0 never
                        // expires.
                        if (mustModifyFirstLogin || mustModifyAfterReset || overDue) {
                            // Shiro has already logged the subject in, so it is logged out below
                            // to leave no authenticated subject while the caller is told a
                            // password change is required; no referer is set on this path.
                            result.succeed = false;
                            result.pwdMustModify = true;

                            // 清理shiro用户信息
                            Subject sub = ThreadContext.getSubject();
                            sub.logout();
                            return result;
                        }
                    }
                }
            }
        }
        if(result.succeed && isFromIPortal)
        {
            // For iPortal logins, success is kept only when the current subject holds the general
            // portal privilege.
            result.succeed = ThreadContext.getSubject().isPermitted("portal:user:generalPrivilege");
        }
        result.referer = ShiroUtil.getReferer(request);

        // With no referer on success, the target is the context path for iPortal and the context
        // path plus "/services" otherwise; context "/app" gives "/app/services".
        if (result.succeed && StringUtils.isEmpty(result.referer)) {
            // 没有来源地址时，按产品类型设置默认跳转地址
            if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
                result.referer = request.getContextPath();
            } else {
                result.referer = request.getContextPath() + "/services";
            }
        }
        return result;
    }

    /**
     * 会话逃逸
     * 复制原会话中的数据，使原会话失效，并在新会话中设置这些属性
     *
     * @param request    用户请求
     */
    private static void renewSession(HttpServletRequest request) {
        // The attributes are copied before invalidate() because invalidating unbinds them;
        // getSession(true) afterwards yields a new session with a new id.
        final HttpSession session = request.getSession();
        final Map<String, Object > copy = new HashMap<>();
        Enumeration enumeration = session.getAttributeNames();
        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            copy.put(s, session.getAttribute(s));
        }
        session.invalidate();
        // 新会话id,invalidate后调用才会生成新的
        final HttpSession newSession = request.getSession(true);
        // Puts each saved attribute back into the new session under its old name.
        IterableUtil.iterate(copy.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Object>>() {
            @Override
            public boolean visit(Map.Entry<String, Object> element) {
                newSession.setAttribute(element.getKey(), element.getValue());
                return false;
            }
        });

    }

    /**
     * 根据给定的用户名和密钥信息，进行登陆动作。
     *
     * @param request
     * @param response
     * @param token    用户登陆信息
     * @return 登陆结果
     */
    static LoginResult loginUser(HttpServletRequest request, HttpServletResponse response, Manager manager,
                                 UsernamePasswordToken token) {
        // The result starts with default values; each branch below sets succeed and, where
        // relevant, anotherPlaceLogin or reason.
        LoginResult result = new LoginResult();

        OperationLogBasicInfo info = buildOperationLogInfo(request, token.getUsername());

        try {
            String userName = token.getUsername();
            // ShiroUtil.login signals failure by throwing, so recording the login and the
            // other-place check run only after a successful login.
            ShiroUtil.login(request, response, token);
            // 记录登录信息
            ShiroUtil.recordLoginInfo(request, response, userName);
            // 检测用户是否已在其他地方登录
            boolean anotherPlaceLogin = ShiroUtil.anotherPlaceLogin(request, response, userName);
            result.succeed = true;
            operationLog.info(
                    operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOGIN_SUCCEED, token.getUsername()) + info);
            result.anotherPlaceLogin = anotherPlaceLogin;
            // Only the LatestLoggedInFirst strategy logs out the user's other sessions; under any
            // other strategy the login is only flagged in the result.
            if (anotherPlaceLogin) {
                log.warn("detect the user " + userName + " is logged in different places");
                LoggedInAnotherPlaceProcessingStrategy loggedInAnotherPlaceProcessingStrategy = manager.getSetting().sessionSetting.getLoggedInAnotherPlaceProcessingStrategy();
                if (LoggedInAnotherPlaceProcessingStrategy.LatestLoggedInFirst.equals(loggedInAnotherPlaceProcessingStrategy)) {
                    ShiroUtil.logoutAnotherPlaceLogin(request, response, userName);
                }
            }
            return result;
        } catch (LockedAccountException e) {
            log.debug(e.getMessage(), e);
            result.succeed = false;
            operationLog.warn(
                    operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOCKED, token.getUsername()) + info);
            result.reason = e.getMessage();
            return result;
        } catch (AuthenticationException e) {
            log.debug(e.getMessage(), e);
            result.succeed = false;
            operationLog.info(
                    operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOGIN_FAILED, token.getUsername()) + info);
            return result;
        }
    }

    /**
     * Authenticates without logging in. A locked account is rethrown with its own message, while
     * every other AuthenticationException is replaced by a fixed username-or-password-error
     * message that does not reveal which check failed.
     */
    public static AuthenticationInfo authenticateToken(UsernamePasswordToken token) throws AuthenticationException {

        try {
            return authenticatiable.doAuth(token);
        } catch (LockedAccountException e) {
            log.debug(e.getMessage(), e);
            throw new AuthenticationException(e.getMessage());
        } catch (AuthenticationException e) {
            log.debug(e.getMessage(), e);
            throw new AuthenticationException(resourceManager
                    .getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_USERNAME_OR_PASSWORD_ERROR));
        }
    }

    @VisibleForTesting
    @SuppressWarnings("UnusedDeclaration")
    public static void setAuthenticatiable(Authenticatiable authenticatiable) {
        SecurityResourceUtils.authenticatiable = authenticatiable;
    }

    /**
     * Single-method hook behind authenticateToken; doAuth returns the authentication info or
     * throws AuthenticationException.
     */
    public interface Authenticatiable {
        AuthenticationInfo doAuth(AuthenticationToken token);
    }

    /**
     * Default hook that passes the token straight to ShiroUtil.authenticateToken.
     */
    public static class DefaultAuthenticatiable implements Authenticatiable {

        @Override
        public AuthenticationInfo doAuth(AuthenticationToken token) {
            return ShiroUtil.authenticateToken(token);
        }
    }

}
