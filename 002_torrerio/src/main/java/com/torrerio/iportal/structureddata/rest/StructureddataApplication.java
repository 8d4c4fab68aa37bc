/*
 * Jersey resource configuration for the structured-data REST API. Its constructor registers JSON,
 * RJSON, XML and JSONP encoders, a JSON decoder, a static resource and exception mappers.
 * createApplicationContext loads the Spring XML that defines the REST beans, and
 * StructureddataHandler takes the "webResourceConfig" ResourceConfig from that context to build
 * its servlet.
 */
package com.torrerio.iportal.structureddata.rest;

import com.google.common.collect.Sets;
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

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StructureddataApplication extends ResourceConfig {

	private static final String JAXRS_RESOURCE_CONFIG_LOCATION = "classpath:com/torrerio/iportal/structureddata/rest/StructureddataJaxrsResourceConfig.xml";
	
	public StructureddataApplication() {
		Set<Object> objects = Sets.newHashSet();
		objects.add(new JsonEncoder());
		objects.add(new RJsonEncoder());
		objects.add(new XMLEncoder());
		objects.add(new JsonpEncoder());
		objects.add(new IllegalArgumentExceptionMapper());
		objects.add(new IllegalStateExceptionMapper());
		objects.add(new JaxrsStaticResource());
		objects.add(new JsonDecoder());
		// Encoders, the decoder, two mappers and the static resource are registered as ready-made
		// instances. The two mappers below are registered by class, so Jersey creates them itself.
		registerInstances(objects);
        register(ScNotModifiedExceptionMapper.class);
        register(HttpExceptionMapper.class);
	}
	

    public static AbstractApplicationContext createApplicationContext() {
        ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext();
        applicationContext.setConfigLocations(new String[] {JAXRS_RESOURCE_CONFIG_LOCATION});
        // refresh must run after the config location is set; it loads and creates the beans before
        // the context is returned.
        applicationContext.refresh();
        return applicationContext;
    }
}
