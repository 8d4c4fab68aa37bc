/*
 * Applies Shiro security to each request. init starts the Shiro environment from the servlet
 * context, initialises a MyShiroFilter, gives it the Keycloak settings from a pac4j configurator
 * and publishes its security manager through ShiroUtil. handle runs the filter with a terminal
 * chain that only records that it was reached, so passing the filter dispatches nothing further
 * from here.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.proxy.MyShiroFilter;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.security.ShiroEnvironmentLoaderListener;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.pac4j.DefaultPac4jConfiguratorFactory;
import com.torrerio.services.security.pac4j.Pac4jConfigurator;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * iportal权限验证处理类
 *
 */
public class SecurityHandler extends AbstractHandler {
	MyShiroFilter shiroFilter = new MyShiroFilter();
	private ShiroEnvironmentLoaderListener shiroEnvironmentListener = new ShiroEnvironmentLoaderListener();
	private Pac4jConfigurator pac4jConfigurator = new DefaultPac4jConfiguratorFactory().newInstance();

	public SecurityHandler(List<AbstractHandler> handlers) {
		super(handlers);
	}

	public SecurityHandler() {
		super();
	}

	@Override
	public void init(FilterConfig filterConfig) {
		try {
			// The environment is loaded before the filter initialises, and the security manager is
			// published only after filter init, so the order of these calls matters.
			shiroEnvironmentListener.contextInitialized(filterConfig.getServletContext());
			shiroFilter.init(filterConfig);
			shiroFilter.setKeycloakConfig(pac4jConfigurator.getKeycloakConfig());
			ShiroUtil.setShiroSecurityManager(shiroFilter.getSecurityManager());
		} catch (ServletException e) {
			// Failures are only logged, leaving the handler in place with a possibly uninitialised
			// filter.
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The chain is the end of the Shiro filter: when the filter lets a request through,
		// doFilter just sets the flag and returns.
		PassThroughFilterChain filterChain = new PassThroughFilterChain() {
		};
		shiroFilter.doFilter(request, response, filterChain);
	}

	static class PassThroughFilterChain implements FilterChain {
		private boolean invoked;

		@Override
		public void doFilter(ServletRequest paramServletRequest, ServletResponse paramServletResponse)
				throws IOException, ServletException {
			// Sets the flag only; it neither forwards nor writes any response.
			invoked = true;
		}

		public boolean isInvoked() {
			return invoked;
		}
	}
}
