/*
 * Matches a reflected method exactly when getAnnotation finds the configured annotation type on
 * it, deciding which resource methods an interceptor wraps.
 */
package com.torrerio.ibase.jerse2ext;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotationMethodMatcher<T extends Annotation> implements MethodMatcher {

	private Class<T> annotationType = null;
	
	public AnnotationMethodMatcher(Class<T> annotationType) {
		this.annotationType = annotationType;
	}

	@Override
	public boolean matches(Method method) {
		return method.getAnnotation(annotationType) != null;
	}

	
}
