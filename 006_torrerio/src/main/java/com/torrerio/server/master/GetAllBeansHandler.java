/*
 * Proxy invocation handler that answers every call on the proxy, whatever the method or arguments,
 * with the container's getAll() result; the container must be set first.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.BeanInstanceContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class GetAllBeansHandler implements InvocationHandler {

	private BeanInstanceContainer beanInstanceContainer;

	public GetAllBeansHandler() {

	}

	@Override
	public Object invoke(Object obj, Method method, Object[] paramVals)
			throws Throwable {
		return beanInstanceContainer.getAll();
	}

	public void setBeanInstanceContainer(BeanInstanceContainer value) {
		this.beanInstanceContainer = value;
	}
}
