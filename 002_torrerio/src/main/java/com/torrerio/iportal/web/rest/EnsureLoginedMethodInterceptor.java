/*
 * Refuses calls to methods annotated with Logined with a 401 error unless the Shiro subject bound
 * to the current thread holds the general user privilege. The check runs before the target method,
 * so a refused call never reaches it.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.ibase.jerse2ext.AnnotationMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodMatcher;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.TypedResourceManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

public class EnsureLoginedMethodInterceptor implements MethodInterceptor {
	private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
	/**
	 * Selects the methods this interceptor applies to, by the Logined annotation.
	 */
	public static final MethodMatcher MATCHER = new AnnotationMethodMatcher(Logined.class); 
	public EnsureLoginedMethodInterceptor() {
		super();
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (!isLoggedIn()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}

		return invocation.proceed();
	}
	
	private static boolean isLoggedIn() {
		Subject subject = ThreadContext.getSubject();
        // Being logged in is judged by this permission string, not by authentication alone, so a
        // subject without the permission is treated as not logged in.
        return subject.isPermitted("portal:user:generalPrivilege");
	}

}
