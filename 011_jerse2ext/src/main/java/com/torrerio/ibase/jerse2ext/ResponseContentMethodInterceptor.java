package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.ResponseContent;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.annotation.AnnotationUtils;

public class ResponseContentMethodInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = invocation.proceed();
		Method method = invocation.getMethod();
		Class<?> returnType = method.getReturnType();
		// Assumes the method or the interface or superclass method it implements carries
		// ResponseContent, which the pairing in RESPONSE_CONTENT ensures.
		Class<?> contentType = AnnotationUtils.findAnnotation(method, ResponseContent.class).value();
		if (!Void.class.equals(returnType) && !void.class.equals(returnType)) {
			// A String return with ResponseContent(X.class) calls new X(String); no widening is
			// applied.
			return contentType.getConstructor(returnType).newInstance(result);
		} else {
			return contentType.newInstance();
		}
	}

}
