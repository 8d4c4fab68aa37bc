/*
 * Wraps the results of methods matched by the ReturnMethodResult annotation in MethodResult
 * objects after the target method has run. invoke calls proceed first, then picks a branch from
 * the declared return type. A boolean result becomes the succeed flag. A void method always
 * reports success. An Integer-returning POST method reports the new id and, when it has an
 * HttpServletRequest argument, a location built from the request URL. Any other return type passes
 * through unchanged.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.ibase.jerse2ext.AnnotationMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodMatcher;
import com.torrerio.services.rest.MethodResult;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.ArrayUtils;

public class ReturnMethodResultMethodInterceptor implements MethodInterceptor {

    /**
     * Selects methods annotated with ReturnMethodResult.
     */
    public static final MethodMatcher MATCHER = new AnnotationMethodMatcher(ReturnMethodResult.class);

    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The target runs first, so an exception it throws propagates without being wrapped.
        Object result = invocation.proceed();
        Class<?> returnType = invocation.getMethod().getReturnType();
        if (boolean.class.equals(returnType) || Boolean.class.equals(returnType)) {
            MethodResult methodResult = new MethodResult();
            // The cast follows from the return type checked above, since proceed hands back a
            // primitive boolean boxed.
            methodResult.setSucceed((Boolean) result);
            return methodResult;
        } else if (void.class.equals(returnType) || Void.class.equals(returnType)) {
            MethodResult methodResult = new MethodResult();
            methodResult.setSucceed(true);
            return methodResult;
        } else if (Integer.class.equals(returnType) && invocation.getMethod().getDeclaredAnnotation(POST.class) != null) {
            // Starts as failed, so a POST method that returns a null id reports failure.
            MethodResult methodResult = new MethodResult();
            methodResult.setSucceed(false);
            if (result != null) {
                Integer id = (Integer) result;
                methodResult.setSucceed(true);
                methodResult.setNewResourceID(id.toString());

                // Only the first HttpServletRequest argument is used; if there is none, the id is
                // set but no location is.
                Object[] args = invocation.getArguments();
                if (ArrayUtils.isNotEmpty(args)) {
                    for (Object arg : args) {
                        if (arg instanceof HttpServletRequest) {
                            HttpServletRequest request = (HttpServletRequest) arg;
                            // Example: for id 42, a request URL ending in /maps gives a location
                            // ending in /maps/42.
                            methodResult.setNewResourceLocation(getRequestBaseUrl(request) + methodResult.getNewResourceID());
                            break;
                        }
                    }
                }
            }
            return methodResult;
        } else {
            return result;
        }
    }

    private String getRequestBaseUrl(HttpServletRequest request) {
        String url = null;
        if (request != null) {
            url = request.getRequestURL().toString();
            // Adds a single separator before the id; a URL that already ends in a slash is left as
            // it is.
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }
        return url;
    }
}
