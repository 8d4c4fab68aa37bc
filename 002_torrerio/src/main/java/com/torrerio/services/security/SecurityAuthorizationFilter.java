/*
 * A Shiro permissions filter that picks the login URL and decides what a denied request gets.
 * getLoginUrl replaces the default login page with a product page, then with a CAS or Keycloak
 * login when security is on. onAccessDenied stores the requested URL in the session. It then sends
 * guests and unauthenticated users to login for pages or returns a 401 otherwise. Authenticated
 * users get a redirect, an error page, a login or a 401. isHtml decides from the URI's extension
 * what counts as a page.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;
import org.apache.shiro.web.util.WebUtils;

public class SecurityAuthorizationFilter extends PermissionsAuthorizationFilter {
	private static final ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);

	@Override
	public String getLoginUrl() {
		String loginUrl = super.getLoginUrl();
		// Only the default /login.jsp is replaced; any other configured URL is kept unless CAS or
		// Keycloak overrides it.
		if ("/login.jsp".equalsIgnoreCase(loginUrl)) {
			if (ProductTypeUtil.isPortal()) {
				loginUrl = "/web-ui/login";
			} else {
				loginUrl = "/services/security/login";
			}
		}
		// Keycloak is checked last, so when both are enabled, /keycloak-login wins over the CAS
		// URL.
		if (Manager.getInstance().isSecurityEnabled()) {
			CasRealm casRealm = ShiroUtil.getCasRealm();
			// CAS login applies only when reserveSystemAccount is off and the realm returns a
			// non-blank URL.
			if (casRealm != null && casRealm.isEnabled() && !casRealm.isReserveSystemAccount()
					&& StringUtils.isNotBlank(casRealm.getLoginURL(null))) {
				loginUrl = casRealm.getLoginURL(null);
			}
			KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
			if (keycloakConfig.isEnable()) {
				loginUrl = "/keycloak-login";
			}

		}
		return loginUrl;
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
		Subject user = getSubject(request, response);

		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// getSession creates a session when none exists, so the referer is stored even on a first
		// request.
		HttpSession session = httpRequest.getSession();
		StringBuffer url = httpRequest.getRequestURL();
		if (session != null && url != null) {
			session.setAttribute("pac4jLoginReferer", url.toString());
		}

		// 游客或未登录：页面请求跳转到登录页，其他请求返回 401
		if (user.isPermitted(SecurityConstants.PERMISSION_GUEST_ONLY) || user.getPrincipal() == null
				|| !user.isAuthenticated()) {
			if (isHtml(httpRequest)) {
				saveRequestAndRedirectToLogin(request, response);
			} else {
				throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.NEED_MORE_PERMISSION_TO_DO_CURRENT_ACTION));
			}
		} else {
			// first check for the unauthorizedUrl property.
			String unauthorizedUrl = getUnauthorizedUrl();
			if (org.apache.shiro.util.StringUtils.hasText(unauthorizedUrl)) {
				WebUtils.issueRedirect(request, response, unauthorizedUrl);
			} else {// 未设置重定向地址，鉴权失败的情况
				KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
				if (isHtml(httpRequest)) {
					if (ShiroUtil.isCasRealmEnabled() || keycloakConfig.isEnable()) {
						// 有cas 或者 keycloak 时出现用户无权限则跳转到error页面
						WebUtils.issueRedirect(request, response, "/services/security/error");
						return false;
					} else {
						String subPath = httpRequest.getRequestURI();
						String[] parts = StringUtils.split(subPath, '/');
						// StringUtils.split drops empty tokens, so /app/manager/users gives
						// parts[1] equal to manager. Such pages go to login instead of a 401.
						if (parts.length > 1 && "manager".equalsIgnoreCase(parts[1])) {
							saveRequestAndRedirectToLogin(request, response);
							return false;
						}
					}
				}
				throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED,
						resourceManager.getMessage(SecurityManageResource.NEED_MORE_PERMISSION_TO_DO_CURRENT_ACTION));
			}
		}

		// Every path either returns false or throws, so Shiro stops the chain once the response is
		// handled.
		return false;
	}

	protected void saveRequestAndRedirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
		Subject user = getSubject(request, response);
		// Guests have their logout flag removed before being sent to login.
		if (user.isPermitted(SecurityConstants.PERMISSION_GUEST_ONLY)) {
			ShiroUtil.removeLogoutFlag((HttpServletRequest) request);
		}
		// save the request for later use after redirect to login completed.
		// 当权限不足时，首先保存referes信息(如果存在)。后续通过referes我们可以重定向到上一个页面。
		ShiroUtil.saveReferer((HttpServletRequest) request);
		redirectToLogin(request, response);
	}

	public static boolean isHtml(HttpServletRequest httpRequest) {
		// Examples: /a/b has no dot and is a page. /a.b/c is not, because the last slash comes
		// after the dot. /x/index.html and /x/file. are pages, while /x/data.json is not.
		String uri = httpRequest.getRequestURI();
		if (uri == null) {
			return true;
		}

		String result = null;
		String frag = null;
		int dot = uri.lastIndexOf('.');
		if (dot == -1) {
			return true;
		}

		int slash = uri.lastIndexOf('/');

		if (slash > dot) {
			return false;
		}

		result = uri.substring(dot + 1);
		result = result.trim();
		if ("html".equalsIgnoreCase(result) || result.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
