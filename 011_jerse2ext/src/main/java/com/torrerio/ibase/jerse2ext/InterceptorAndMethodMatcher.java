/*
 * Pairs a method matcher with a factory that yields the interceptor for each matched invocable;
 * the first constructor wraps one fixed interceptor, so every matched method shares that same
 * instance.
 */
package com.torrerio.ibase.jerse2ext;

import org.aopalliance.intercept.MethodInterceptor;

public class InterceptorAndMethodMatcher {

	final MethodMatcher methodMatcher;
	final MethodInterceptorFactory interceptorFactory;
	
	public InterceptorAndMethodMatcher(MethodInterceptor interceptor, MethodMatcher methodMatcher) {
		this.methodMatcher = methodMatcher;
		interceptorFactory = m -> interceptor;
	}

	public InterceptorAndMethodMatcher(MethodInterceptorFactory methodMatcherFactory, MethodMatcher methodMatcher) {
		this.methodMatcher = methodMatcher;
		interceptorFactory = methodMatcherFactory;
	}
	
}
