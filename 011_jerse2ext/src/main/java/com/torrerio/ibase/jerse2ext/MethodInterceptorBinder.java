/*
 * Lets AOP-alliance interceptors wrap Jersey resource methods. configure binds a handler provider
 * holding a copy of the pairs set so far, so the setter must run first. For each invocable the
 * provider collects, in list order, interceptors from every pair whose matcher accepts the
 * definition method; with none it returns null and Jersey keeps its default handling. Otherwise
 * InterceptorInvocationHandler runs the chain through a Spring ReflectiveMethodInvocation and
 * builds any ResponseBuilder that comes out.
 */
package com.torrerio.ibase.jerse2ext;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

import org.aopalliance.intercept.MethodInterceptor;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.model.Invocable;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;
import org.springframework.aop.framework.ReflectiveMethodInvocation;

/**
 * 在Jersey资源方法上使用AOP拦截器，借助spring的ReflectiveMethodInvocation。
 *
 */
public class MethodInterceptorBinder extends AbstractBinder {
	
	/**
	 * Empty until set, so a binder configured without the setter intercepts nothing.
	 */
	private List<InterceptorAndMethodMatcher> interceptorsAndMatchers = Collections.emptyList();
	
	@Override
	protected void configure() {
		bind(new ResourceMethodInvocationHandlerProviderImpl(interceptorsAndMatchers)).to(ResourceMethodInvocationHandlerProvider.class);
	}

	public void setInterceptorsAndDynamicMethodMatchers(List<InterceptorAndMethodMatcher> list) {
		// A copy is kept, so later changes to the caller's list are not seen.
		interceptorsAndMatchers = Lists.newArrayList(list);
	}

	public static class ResourceMethodInvocationHandlerProviderImpl implements ResourceMethodInvocationHandlerProvider {

		private List<InterceptorAndMethodMatcher> interceptorsAndMatchers;
		
		public ResourceMethodInvocationHandlerProviderImpl(List<InterceptorAndMethodMatcher> paramInterceptorsAndDynamicMethodMatchers) {
			interceptorsAndMatchers = Lists.newArrayList(paramInterceptorsAndDynamicMethodMatchers);
		}
		
		@Override
		public InvocationHandler create(final Invocable method) {

			List<MethodInterceptor> interceptors = new ArrayList<>();
			try {
				for (InterceptorAndMethodMatcher pair : interceptorsAndMatchers) {
					if (pair.methodMatcher.matches(method.getDefinitionMethod())) {
						// Factories run once per invocable while the handler is created, not once
						// per request.
						interceptors.add(pair.interceptorFactory.apply(method));
					}
				}
			} catch (final Exception e) {
				// 返回一个invocationhandler，抛出上面对获取inteceptor时抛出的错误。
				return new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args)
							throws Throwable {
						// Creation errors are deferred: every call of the method then fails with
						// this exception, carrying the original as its cause.
						throw new IllegalStateException("create invocation handler failed.", e);
					}
				};
			}
			if (interceptors.isEmpty()) {
				return null;
			} else {				
				return new InterceptorInvocationHandler(interceptors);
			}
		}
	}
	
	static class InterceptorInvocationHandler implements InvocationHandler {

		private ArrayList<Object> interceptors;
		
		public InterceptorInvocationHandler(List<MethodInterceptor> interceptors) {
			this.interceptors = Lists.newArrayList();
			this.interceptors.addAll(interceptors);
		}

		@Override
		public Object invoke(Object target, Method method, Object[] args) throws InvocationTargetException {
			Object result;
			try {
				// ReflectiveMethodInvocation's constructor is protected, hence the empty subclass;
				// proceed calls the interceptors in order and then the method itself by
				// reflection.
				result = new ReflectiveMethodInvocation(null, target, method, args, null, interceptors) {}.proceed();
				if (result instanceof Response.ResponseBuilder) {
					return ((Response.ResponseBuilder) result).build();
				} else {
					return result;
				}
			} catch (Throwable e) {
				// 转换为invocationTargetException，这样invoker时外面就会捕获到TargetException
				throw new InvocationTargetException(e);
			}
		}
	}
}
