/*
 * Proxy handler that builds a LicenseServiceImpl from stored credentials and forwards each call to
 * it. It rebuilds the service and repeats the call when a reply has code NOT_LOGGED_IN.
 * Synchronization keeps calls from running while the service is being swapped.
 */
package com.torrerio.cloudlicense.impl;

import com.google.common.reflect.AbstractInvocationHandler;
import com.torrerio.cloudlicense.api.LicenseService;
import com.torrerio.cloudlicense.commontypes.ServiceResponse;
import com.torrerio.license.commontypes.ProductType;
import com.torrerio.online.sso.AuthenticationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReAuthenticateHandler extends AbstractInvocationHandler {

	private LicenseServiceImpl service;
	private String username;
	private String password;
	private ProductType productType;

	public ReAuthenticateHandler(String username, String password, ProductType productType)
			throws AuthenticationException {
		this.username = username;
		this.password = password;
		this.productType = productType;
		this.service = LicenseServiceFactory.doCreate(this.username, this.password,
				this.productType);
	}

	@Override
	protected synchronized Object handleInvocation(Object proxy, Method method, Object[] args)
			throws Throwable {

		// Methods declared elsewhere, such as close from Closeable, pass straight through with no
		// retry.
		if (!method.getDeclaringClass().equals(LicenseService.class)) {
			return doInvoke(service, method, args);
		}

		Object result = null;
		result = doInvoke(service, method, args);

		// 未登录时重新创建服务并重试，最多 5 次
		int i = 0;
		// At most five retries, so six calls in all. A result that is not a ServiceResponse never
		// triggers a retry.
		while (isNotLoggedIn(result) && i < 5) {
			LicenseServiceImpl toClose = service;
			// The new service is created before the old one is closed, so if creation throws, the
			// old service is kept.
			service = LicenseServiceFactory.doCreate(username, password, productType);
			toClose.close();
			result = doInvoke(service, method, args);
			i++;
		}

		if (isNotLoggedIn(result)) {
			throw new IllegalStateException("loggin failed.");
		}

		return result;
	}

	private Object doInvoke(LicenseServiceImpl current, Method method, Object[] args)
			throws Throwable {
		try {
			// Unwrapping InvocationTargetException lets callers see the original exception, such
			// as IOException.
			return method.invoke(current, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private boolean isNotLoggedIn(Object result) {
		return result instanceof ServiceResponse
				&& ((ServiceResponse<?>) result).code == ServiceResponse.Code.NOT_LOGGED_IN;
	}

}
