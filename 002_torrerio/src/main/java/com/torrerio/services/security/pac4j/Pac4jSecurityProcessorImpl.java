/*
 * Logs a request into Shiro from Keycloak JWT claims that have already been parsed, and reads
 * pac4j roles back from the current subject. loginByKeycloakCredential turns the claims into a
 * Keycloak profile, passes it through RoleAuthGenerator and logs in with a Pac4jToken. Then, for
 * portal products only, it logs out a user whose role set is empty, sets the session timeout from
 * refresh_expires_in, and stores the Keycloak sid and writes a login entry once per new session.
 * These portal steps read the subject from Shiro's ThreadContext.
 */
package com.torrerio.services.security.pac4j;

import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.KeycloakUtil;
import com.torrerio.services.security.LogoutSessionManager;
import com.torrerio.services.security.RoleAuthGenerator;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import io.buji.pac4j.subject.Pac4jPrincipal;
import io.buji.pac4j.token.Pac4jToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.oidc.profile.keycloak.KeycloakOidcProfile;
import org.slf4j.cal10n.LocLogger;

public class Pac4jSecurityProcessorImpl implements Pac4jSecurityProcessor {
    
    protected static final OperationResourceManager operationResource = new OperationResourceManager(
            "com.torrerio.services.rest.SecurityResource");
    protected static LocLogger operationLocLogger = LogUtil.getOperationLocLogger(KeycloakUtil.class,
            operationResource);
    
    /**
     * A protected supplier, so the product check runs on each call and a subclass can replace it.
     */
    protected Supplier<Boolean> isPortal = ProductTypeUtil::isPortal;
    
    @Override
    public void loginByKeycloakCredential(HttpServletRequest request, HttpServletResponse response,
            Map<String, Object> jwtClaimsMap) {
        //jwt认证令牌
        KeycloakOidcProfile keycloakOidcProfile = new KeycloakOidcProfile();
        // Each claim becomes a profile attribute under its claim name, so the later steps find
        // values such as sid and refresh_expires_in when the claims carry them.
        jwtClaimsMap.forEach(keycloakOidcProfile::addAttribute);
        // profile 已经解析jwt token
        RoleAuthGenerator roleAuthGenerator = new RoleAuthGenerator();
        // If the generator returns no profile, an empty KeycloakOidcProfile is logged in instead.
        UserProfile profile = roleAuthGenerator.generate(null, null, keycloakOidcProfile)
                .orElse(new KeycloakOidcProfile());
        List<UserProfile> profiles = Collections.singletonList(profile);
        // The false flag marks the token as not remembered.
        Pac4jToken pac4jToken = new Pac4jToken(profiles, false);
        Subject currentUser = ShiroUtil.getSubject(request, response);
        // Login comes first because each of the portal steps below reads the principal it creates.
        currentUser.login(pac4jToken);
        // 门户 无权限 退出登录
        logoutIfNoRoles();
        // 刷新session timeout
        refreshSessionTimeout();
        logLoginSuccess();
    }
    
    private void logoutIfNoRoles() {
        if (isPortal.get()) {
            Subject subject = ThreadContext.getSubject();
            Pac4jPrincipal pac4jPrincipal = subject.getPrincipals().oneByType(Pac4jPrincipal.class);
            // Logout happens only when the roles collection exists and is empty; a null roles
            // collection keeps the user logged in.
            if (pac4jPrincipal != null && pac4jPrincipal.getProfile() != null
                    && pac4jPrincipal.getProfile().getRoles() != null
                    && CollectionUtils.isEmpty(pac4jPrincipal.getProfile().getRoles())) {
                subject.logout();
            }
        }
    }
    
    private void logLoginSuccess() {
        if (isPortal.get()) {
            Subject subject = ThreadContext.getSubject();
            // After a logout for having no roles the principals are null, so no sid is stored and
            // nothing is logged.
            if (subject.getPrincipals() == null) {
                return;
            }
            Pac4jPrincipal pac4jPrincipal = subject.getPrincipals().oneByType(Pac4jPrincipal.class);
            if (pac4jPrincipal != null && pac4jPrincipal.getProfile() != null) {
                // 当前登录的keycloak用户的sid
                String sid = (String) pac4jPrincipal.getProfile().getAttributes().get("sid");
                // 保存keycloak的会话id和iserver的会话id
                Session session = subject.getSession();
                session.setAttribute(LogoutSessionManager.KEYCLOAK_SESSION_ID, sid);
                // 判断是否新会话(第一次访问)
                if (!session.getLastAccessTime().after(session.getStartTimestamp())) {
                    // 记录用户登录日志
                    Object principal = subject.getPrincipal();
                    // Reached only when the session's last access is not later than its start, so
                    // a success entry is written once per new session, not on every token login in
                    // that session.
                    OperationLogBasicInfo info = new OperationLogBasicInfo();
                    info.userName = principal.toString();
                    // The client address logged is the host recorded on the session.
                    info.clientAddress = subject.getSession().getHost();
                    operationLocLogger.info(
                            operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOGIN_SUCCEED,
                                    new Object[]{info.userName}) + info);
                }
            }
        }
    }
    
    private void refreshSessionTimeout() {
        if (isPortal.get()) {
            Subject subject = ThreadContext.getSubject();
            if (subject.getPrincipals() == null) {
                return;
            }
            Pac4jPrincipal pac4jPrincipal = subject.getPrincipals().oneByType(Pac4jPrincipal.class);
            if (pac4jPrincipal != null && pac4jPrincipal.getProfile() != null) {
                Map<String, Object> attributes = pac4jPrincipal.getProfile().getAttributes();
                // Without this attribute the session keeps its existing timeout.
                if (attributes.containsKey("refresh_expires_in")) {
                    // The value arrives as a String of seconds and Shiro timeouts are in
                    // milliseconds, so "1800" gives 1,800,000 ms, or 30 minutes; a non-numeric
                    // value throws NumberFormatException.
                    long expiresIn = Long.parseLong((String) attributes.get("refresh_expires_in"));
                    subject.getSession().setTimeout(expiresIn * 1000);
                }
            }
        }
    }
    
    @Override
    public String[] getRolesFromPac4jPrincipal() {
        Set<String> roles = new HashSet<>();
        // With no principals or no Pac4jPrincipal the result is an empty array; the set removes
        // duplicate roles and gives them no fixed order.
        Optional.ofNullable(SecurityUtils.getSubject().getPrincipals())
                .ifPresent(principalCollection ->
                        Optional.ofNullable(principalCollection.oneByType(Pac4jPrincipal.class))
                                .ifPresent(pac4jPrincipal -> roles.addAll(pac4jPrincipal.getProfile().getRoles())));
        return roles.toArray(new String[]{});
    }
}
