/*
 * Configures the front-end pages JAX-RS application in two parts. loadClassByComponents returns
 * the component classes: the pages root resource, the template encoder, static resources and the
 * exception mappers, including the two database ones. getSingletons adds a bean parameter provider
 * and an interceptor binder to the instances the parent already supplies. No JSON encoders or
 * decoders are listed here, unlike the web and map viewer applications.
 */
package com.torrerio.iportal.web.rest;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.ibase.jerse2ext.InterceptorAndMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodInterceptorBinder;
import com.torrerio.iportal.web.rest.resources.impl.pages.IportalPagesRootResource;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * 前台界面(pages)模块的JaxrsApplication
 */
public class IportalPagesApplication extends JaxrsApplication {
	public IportalPagesApplication(@Context ServletConfig servletConfig) {
		super(servletConfig);
	}

	@Override
	protected Set<Class<?>> loadClassByComponents() {
		// A new set is built on every call, so repeated calls give independent sets; each class
		// appears at most once.
		Set<Class<?>> resourceClasses = new HashSet<Class<?>>();
		resourceClasses.add(IportalPagesRootResource.class);
		resourceClasses.add(TemplateEncoder.class);
		resourceClasses.add(IllegalArgumentExceptionMapper.class);
		resourceClasses.add(IllegalStateExceptionMapper.class);
		resourceClasses.add(HttpExceptionMapper.class);
		resourceClasses.add(ScNotModifiedExceptionMapper.class);    //304 错误处理
		resourceClasses.add(JaxrsStaticResource.class);
		//数据库连接异常处理
		resourceClasses.add(NonTransientDataAccessExceptionMapper.class);
		//数据库链接错误处理
		resourceClasses.add(CannotCreateTransactionExceptionMapper.class);
		
		return resourceClasses;
	}
	
	@Override
	public Set<Object> getSingletons() {
		// Starts from the parent's singletons and builds new interceptor instances on every call.
		Set<Object> instances = Sets.newHashSet(super.getSingletons());
		instances.add(new BeanValueProvider());
		MethodInterceptorBinder methodInterceptorBinder = new MethodInterceptorBinder();
		// Three interceptor and matcher pairs are passed to the binder in this order. Unlike
		// IportalWebJaxrsApplication, this list has no CSRFCheckMethodInterceptor.
		methodInterceptorBinder.setInterceptorsAndDynamicMethodMatchers(Lists.newArrayList(
				new InterceptorAndMethodMatcher(new EnsureLoginedMethodInterceptor(), EnsureLoginedMethodInterceptor.MATCHER),//注册 登录检查拦截器
				new InterceptorAndMethodMatcher(new ReturnMethodResultMethodInterceptor(), ReturnMethodResultMethodInterceptor.MATCHER),//注册ReturnMethodResult标注的方法的拦截器
				new InterceptorAndMethodMatcher(new WebAppEditableCheckMethodInterceptor(), WebAppEditableCheckMethodInterceptor.MATCHER)//注册检查门户是否是编辑状态的拦截器
		));
		instances.add(methodInterceptorBinder);
		return instances;
	}
}
