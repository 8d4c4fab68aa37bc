/*
 * Lets Jersey resource method parameters marked with @Bean receive a Spring service bean by name.
 * configure registers a binder that, when it runs, takes the bean factory from the iPortal
 * database context and binds this instance as a ValueParamProvider. getValueProvider then
 * supplies, on each request, the @Service bean whose name equals the annotation's value.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.function.Function;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.model.Parameter;
import org.glassfish.jersey.server.spi.internal.ValueParamProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

public class BeanValueProvider implements Feature, ValueParamProvider {

    protected IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
    protected ApplicationContext beanFactory;

    @Override
    public boolean configure(FeatureContext context) {
        context.register(new AbstractBinder() {
            @Override
            protected void configure() {
                // beanFactory is assigned only when the binder runs, so the functions returned by
                // getValueProvider rely on that having happened first.
                beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
                bind(BeanValueProvider.this).to(ValueParamProvider.class);
            }
        });
        return true;
    }

    @Override
    public Function<ContainerRequest, ?> getValueProvider(Parameter parameter) {
        Bean ano = parameter.getAnnotation(Bean.class);
        if (ano == null) {
            // Returning null tells Jersey this provider does not handle the parameter, leaving it
            // to other providers.
            return null;
        } else {
            return request -> {
                // The map is keyed by bean name and rebuilt on each request; an unknown name gives
                // the parameter a null value.
                Map<String, Object> beans = beanFactory.getBeansWithAnnotation(Service.class);
                return beans.get(ano.value());
            };
        }
    }

    @Override
    public PriorityType getPriority() {
        return Priority.NORMAL;
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Bean {

        String value();

    }

}
