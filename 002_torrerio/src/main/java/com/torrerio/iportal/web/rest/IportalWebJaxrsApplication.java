/*
 * Builds the Jersey ResourceConfig for the portal web REST API, entirely in its constructor.
 * Ready-made instances are registered first: a bean parameter provider, an interceptor binder,
 * JSON, RJSON, XML and JSONP encoders, decoders and exception mappers. Three provider classes are
 * then registered by type, followed by static resources. createApplicationContext separately loads
 * a Spring XML context from the classpath plus an optional extension file; when that file exists,
 * each bean annotated ExtendPortalResource is registered into the context's webResourceConfig
 * bean. MethodResultTemplateEncoder is a nested provider that renders only MethodResult values as
 * text/html.
 */
package com.torrerio.iportal.web.rest;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.ibase.jerse2ext.InterceptorAndMethodMatcher;
import com.torrerio.ibase.jerse2ext.MethodInterceptorBinder;
import com.torrerio.iportal.web.rest.coders.CredentialDecoder;
import com.torrerio.iportal.web.rest.coders.DataRegisterDecoder;
import com.torrerio.iportal.web.rest.extention.ExtendPortalResource;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * iPortal 门户的JaxrsApplication.
 */
public class IportalWebJaxrsApplication extends ResourceConfig {
    /**
     * The only use shown is logging which extension file createApplicationContext loads.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(IportalWebJaxrsApplication.class, ResourceManager.getCommontypesResource());
    /**
     * This base Spring configuration is always loaded, and it is listed before the optional
     * extension file.
     */
    private static final String resourceConfigLocation = "classpath:com/torrerio/iportal/web/rest/iPortalWebAPIJaxrsResourceConfig.xml";

    public IportalWebJaxrsApplication() {
        // 1. 定义要注册的实例
        Set<Object> resourceInstances = Sets.newHashSet();
        // 1-1. 注册自定义参数值提供类BeanValueProvider，
        resourceInstances.add(new BeanValueProvider());
        // 2. 实例化并注册拦截器
        MethodInterceptorBinder methodInterceptorBinder = new MethodInterceptorBinder();
        // The binder gets four interceptor and matcher pairs in this order; here, unlike the pages
        // application, a CSRF check sits between the result wrapper and the editable check.
        methodInterceptorBinder.setInterceptorsAndDynamicMethodMatchers(Lists.newArrayList(new InterceptorAndMethodMatcher(new EnsureLoginedMethodInterceptor(), EnsureLoginedMethodInterceptor.MATCHER),// 注册 登录检查拦截器
                new InterceptorAndMethodMatcher(new ReturnMethodResultMethodInterceptor(), ReturnMethodResultMethodInterceptor.MATCHER),// 注册ReturnMethodResult标注的方法的拦截器
                new InterceptorAndMethodMatcher(new CSRFCheckMethodInterceptor(), CSRFCheckMethodInterceptor.MATCHER),
                new InterceptorAndMethodMatcher(new WebAppEditableCheckMethodInterceptor(), WebAppEditableCheckMethodInterceptor.MATCHER)// 注册检查门户是否是编辑状态的拦截器
        ));
        resourceInstances.add(methodInterceptorBinder);
        // 3. 实例化Encoder和Decoder
        resourceInstances.add(new JsonEncoder());
        resourceInstances.add(new RJsonEncoder());
        resourceInstances.add(new XMLEncoder());
        resourceInstances.add(new JsonpEncoder());
        resourceInstances.add(new IllegalArgumentExceptionMapper());
        resourceInstances.add(new IllegalStateExceptionMapper());
        resourceInstances.add(new JsonDecoder());
        resourceInstances.add(new DataRegisterDecoder());
        resourceInstances.add(new CredentialDecoder());
        resourceInstances.add(new NonTransientDataAccessExceptionMapper());// 数据库连接异常处理
        resourceInstances.add(new CannotCreateTransactionExceptionMapper());// 数据库链接错误处理
        // All the instances above are passed in one call; because they sit in a HashSet, their
        // registration order is not kept.
        registerInstances(resourceInstances);

        // 4. 注册ScNotModifiedExceptionMapper类到JaxrsApplication的resourceClasses
        register(ScNotModifiedExceptionMapper.class);
        // Registered as a class rather than an instance because its constructor needs a
        // ServletConfig and a request injected through @Context.
        register(MethodResultTemplateEncoder.class);// 以 text/html 输出 MethodResult
        // 5. 注册HttpExceptionMapper类到JaxrsApplication的resourceClasses
        register(HttpExceptionMapper.class);
        // Static resource handling is added through JaxrsStaticResource's own register helper
        // instead of adding the class to a set, as the other applications here do.
        JaxrsStaticResource.register(this);
    }

    /**
     * Returns a refreshed Spring context that the caller must close. The given post-processor is
     * added before refresh, so it applies to the bean definitions from both configuration files.
     */
    public static AbstractApplicationContext createApplicationContext(BeanFactoryPostProcessor beanFactoryPostProcessor) {
        ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext();
        applicationContext.addBeanFactoryPostProcessor(beanFactoryPostProcessor);
        String configFilePath = Tool.getApplicationPath("./WEB-INF/config/extendPortalResources.xml");
        File configFile = new File(configFilePath);
        // A directory at this path, or no entry at all, is treated as no extension configuration.
        if (configFile.exists() && configFile.isFile()) {
            logger.info("load {}.", configFilePath);
            // The "file:" prefix makes Spring read this location from the file system rather than
            // from the classpath.
            String configFileLocation = "file:" + configFilePath;
            // The base configuration comes first, so a bean in the extension file with the same
            // name as a base bean replaces it under Spring's default overriding rules.
            applicationContext.setConfigLocations(new String[] {
                    resourceConfigLocation,
                    configFileLocation
            });
            applicationContext.refresh();
            // This branch requires a bean named webResourceConfig of type ResourceConfig; getBean
            // throws if it is missing or of another type, and the whole call then fails.
            ResourceConfig webResourceConfig = applicationContext.getBean("webResourceConfig", ResourceConfig.class);
            // The ExtendPortalResource beans are collected from both files and registered as
            // instances in one set.
            webResourceConfig.registerInstances(Sets.newHashSet(applicationContext.getBeansWithAnnotation(ExtendPortalResource.class).values()));
        } else {
            applicationContext.setConfigLocations(new String[] {
                    resourceConfigLocation
            });
            // Without the extension file, only the base configuration is loaded, and
            // webResourceConfig receives no extra instances.
            applicationContext.refresh();
        }
        return applicationContext;
    }

    /**
     * Private and static, so only this class can refer to it, and Jersey builds it without needing
     * an enclosing instance.
     */
    @Provider
    @Produces(MediaType.TEXT_HTML)
    private static class MethodResultTemplateEncoder extends TemplateEncoder {
        public MethodResultTemplateEncoder(@Context ServletConfig config, @Context HttpServletRequest request) {
            super(config, request);
        }

        @Override
        public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, MediaType mediaType) {
            // The check uses exact class equality, so a subclass of MethodResult is not written by
            // this encoder; the generic type, annotations and media type are ignored.
            return MethodResult.class.equals(type);
        }
    }

}
