/*
 * Produces the interceptor for one Jersey invocable; as a Guava Function it can be written as a
 * lambda.
 */
package com.torrerio.ibase.jerse2ext;

import com.google.common.base.Function;

import org.aopalliance.intercept.MethodInterceptor;
import org.glassfish.jersey.server.model.Invocable;

public interface MethodInterceptorFactory extends Function<Invocable, MethodInterceptor>{

}
