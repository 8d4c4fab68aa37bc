/*
 * Binder that replaces Jersey's invocation handler for methods annotated with ResponseContent; for
 * other methods the provider returns null, leaving default handling. For annotated methods the
 * handler invokes the method, then constructs the annotation's content type from the result
 * through a constructor taking exactly the declared return type, or through the no-argument
 * constructor when the method returns void.
 */
package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.ResponseContent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.model.Invocable;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;

/**
 * 用来捕捉并转换方法结果成为响应的内容
 *
 * @deprecated 使用{@link ResponseContentMethodInterceptor}来动态拦截方法
 */
@Deprecated
public class ResponseContentBinder extends AbstractBinder {

	@Override
	protected void configure() {
		bind(new ResourceMethodInvocationHandlerProviderImpl()).to(ResourceMethodInvocationHandlerProvider.class);
	}

	public static class ResourceMethodInvocationHandlerProviderImpl implements ResourceMethodInvocationHandlerProvider {

		@Override
		public InvocationHandler create(Invocable method) {
			ResponseContent annotation = method.getDefinitionMethod().getAnnotation(ResponseContent.class);
			if (annotation != null) {
				return new ResponseContentInvocationHandler(annotation.value());
			}
			return null;
		}

		
	}
	
	static class ResponseContentInvocationHandler implements InvocationHandler {

		private final Class<?> contentType;

		ResponseContentInvocationHandler(Class<?> contentType) {
			this.contentType = contentType;
		}

		@Override
		public Object invoke(Object target, Method method, Object[] args) throws Throwable {

			Object result = method.invoke(target, args);
			Class<?> returnType = method.getReturnType();
			if (!Void.class.equals(returnType) && !void.class.equals(returnType)) {
				// getConstructor needs a public constructor whose single parameter is exactly the
				// return type, e.g. a List return needs a List constructor, not ArrayList.
				return contentType.getConstructor(returnType).newInstance(result);
			} else {
				return contentType.newInstance();
			}
		}
		
	}
}
