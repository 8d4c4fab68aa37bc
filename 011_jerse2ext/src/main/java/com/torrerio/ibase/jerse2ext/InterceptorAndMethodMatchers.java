/*
 * Ready-made pairs: RESPONSE_CONTENT applies the ResponseContent interceptor to methods carrying
 * that annotation, and responseStatus(status) sets that status only on methods whose
 * ResponseStatus value equals it.
 */
package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.ResponseContent;

public class InterceptorAndMethodMatchers {

	public static final InterceptorAndMethodMatcher RESPONSE_CONTENT = new InterceptorAndMethodMatcher(
			new ResponseContentMethodInterceptor(), new AnnotationMethodMatcher<>(ResponseContent.class));
	
	public static InterceptorAndMethodMatcher responseStatus(int status) {
		return new InterceptorAndMethodMatcher(new ResponseStatusInterceptor(status), new ResponseStatusAnnotationMethodMatcher(status));
	}
	
}
