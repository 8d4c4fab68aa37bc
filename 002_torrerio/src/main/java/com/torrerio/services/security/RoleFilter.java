/*
 * A Shiro filter that allows access when the current subject holds at least one of the roles
 * configured for the path. Non-HTTP requests are refused. A missing or empty role list lets every
 * HTTP request through.
 */
package com.torrerio.services.security;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;

/**
 * 角色授权过滤器
 *
 */
public class RoleFilter extends SecurityAuthorizationFilter {

	/**
	 * 根据指定的内角色 是否包含当前用户的角色集合判断用户是否具有对某资源的管理权限
	 *
	 * @param mappedValue
	 *            内角色数组
	 */
	@Override
	public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue)
			throws IOException {
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse resp = (HttpServletResponse) response;
			// mappedValue must be the String array configured for this filter; any other type
			// throws ClassCastException.
			String[] roles = (String[]) mappedValue;
			if (roles == null || roles.length == 0) {
				return true;
			}

			Subject subject = getSubject(req, resp);
			return hasAnyRole(subject, roles);
		} else {
			return false;
		}
	}

	private static boolean hasAnyRole(Subject subject, String[] roleSet) {
		List<String> list = Arrays.asList(roleSet);
		// hasRoles returns one flag per role, in list order; the first true flag ends the search.
		boolean[] hasRoles = subject.hasRoles(list);
		for (int i = 0; i < hasRoles.length; i++) {
			if (hasRoles[i]) {
				return true;
			}
		}

		return false;
	}
}
