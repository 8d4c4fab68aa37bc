package com.torrerio.services.security.captcha.rest;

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

/**
 * Jersey configuration for the captcha service: encoders, a decoder, exception mappers, the static
 * resource and CaptchaResource.
 */
public class CaptchaServiceApplication extends ResourceConfig {
    private static final String CONFIG_LOCATION = "classpath:com/torrerio/services/rest/CaptchaServiceJaxrsResourceConfig.xml";

    /**
     * Creates a new instance of this class
     */
    public CaptchaServiceApplication() {
        Set<Object> instances = Sets.newHashSet();
        instances.add(new JsonEncoder());
        instances.add(new RJsonEncoder());
        instances.add(new XMLEncoder());
        instances.add(new JsonpEncoder());
        instances.add(new IllegalArgumentExceptionMapper());
        instances.add(new IllegalStateExceptionMapper());
        instances.add(new JaxrsStaticResource());
        instances.add(new JsonDecoder());
        registerInstances(instances);
        // Classes registered here are instantiated by Jersey. The objects in the set above are
        // shared instances.
        register(ScNotModifiedExceptionMapper.class);
        register(HttpExceptionMapper.class);
        register(CaptchaResource.class);
    }

    /**
     * Builds a context from the same XML that CaptchaResource loads. refresh() must run before
     * returning, or getBean fails. The caller owns the context and must close it.
     */
    public static AbstractApplicationContext createApplicationContext() {
        ClassPathXmlApplicationContext result = new ClassPathXmlApplicationContext();
        result.setConfigLocations(new String[] { CONFIG_LOCATION });
        result.refresh();
        return result;
    }

}
