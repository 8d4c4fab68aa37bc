/*
 * Matches methods whose ResponseStatus annotation value equals the expected status; methods
 * without that annotation, or with another value, are rejected.
 */
package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.ResponseStatus;

import java.lang.reflect.Method;

public class ResponseStatusAnnotationMethodMatcher implements MethodMatcher {

	private int expectedStatus;
	
	public ResponseStatusAnnotationMethodMatcher(int paramExpect) {
		expectedStatus = paramExpect;
	}
	
	@Override
	public boolean matches(Method method) {
		ResponseStatus annotation = method.getAnnotation(ResponseStatus.class);
		return annotation != null && annotation.value() == expectedStatus;
	}

}
