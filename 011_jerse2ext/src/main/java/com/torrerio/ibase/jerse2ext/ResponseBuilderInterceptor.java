/*
 * Base interceptor that turns a method's result into a Response.ResponseBuilder, wrapping any
 * other value as a 200 entity, lets the subclass adjust it in process, and returns the builder
 * unbuilt.
 */
package com.torrerio.ibase.jerse2ext;

import javax.ws.rs.core.Response;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public abstract class ResponseBuilderInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = invocation.proceed();
		Response.ResponseBuilder builder = null;
		
		if (result instanceof Response.ResponseBuilder) {
			builder = (Response.ResponseBuilder) result;
		} else {
			builder = Response.ok().entity(result);
		}
		
		process(builder);
		
		return builder;
	}

	protected abstract void process(Response.ResponseBuilder response); 
	
}
