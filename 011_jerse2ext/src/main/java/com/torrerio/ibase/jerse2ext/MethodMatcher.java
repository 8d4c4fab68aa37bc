/*
 * Decides from a reflected resource method whether an interceptor applies to it.
 */
package com.torrerio.ibase.jerse2ext;

import java.lang.reflect.Method;

public interface MethodMatcher {

	boolean matches(Method method);
	
}
