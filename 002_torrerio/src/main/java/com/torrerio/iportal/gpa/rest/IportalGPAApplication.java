/*
 * Defines the Jersey configuration for the GPA service and builds the Spring context that serves
 * it. The constructor registers JSON, RJSON, JSONP and XML encoders, a JSON decoder, exception
 * mappers, a static-resource handler and multipart support. createApplicationContext loads the GPA
 * XML under the iPortal database context, then publishes the GPAProxyComponent bean back into that
 * parent. GPAHandler calls it at init and asks the result for its ResourceConfig.
 */
package com.torrerio.iportal.gpa.rest;

import com.google.common.collect.Sets;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.gpa.component.GPAProxyComponent;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.Set;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IportalGPAApplication extends ResourceConfig {
	public static final String WEB_RESOURCE_CONFIG = "classpath:com/torrerio/iportal/gpa/rest/GPAJaxrsResourceConfig.xml";
    public IportalGPAApplication(){
        Set<Object> instances = Sets.newHashSet();
        instances.add(new JsonEncoder());
        instances.add(new RJsonEncoder());
        instances.add(new XMLEncoder());
        instances.add(new JsonpEncoder());
        instances.add(new IllegalArgumentExceptionMapper());
        instances.add(new IllegalStateExceptionMapper());
        instances.add(new JaxrsStaticResource());
        instances.add(new JsonDecoder());
        // These objects are registered as given, while the classes below are left for Jersey to
        // instantiate.
        registerInstances(instances);
        register(ScNotModifiedExceptionMapper.class);
        register(HttpExceptionMapper.class);
        register(MultiPartFeature.class);

    }

	public static final String IPORTAL_DATABASE_CONTEXT_NAME = "iportalDatabaseContext";

	public static AbstractApplicationContext createApplicationContext(){
		ClassPathXmlApplicationContext springContext = new ClassPathXmlApplicationContext();
		springContext.setConfigLocations(new String[] { WEB_RESOURCE_CONFIG,});

		DatabaseContext databaseContext = DatabaseContextContainer.getInstance().get(IPORTAL_DATABASE_CONTEXT_NAME);
		// Making the database context the parent lets GPA beans resolve beans defined there; the
		// parent has to be set before refresh.
		springContext.setParent(databaseContext.getBeanFactory());
		springContext.refresh();
		// refresh must run first so the proxy bean exists. registerSingleton rejects a name that
		// is already bound, so a second call in one process would throw.
		databaseContext.getBeanFactory().getBeanFactory().registerSingleton("gpaProxyComponent",springContext.getBean(GPAProxyComponent.class));

		return springContext;
	}
}
