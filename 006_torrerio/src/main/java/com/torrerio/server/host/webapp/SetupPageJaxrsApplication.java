/*
 * Lists the component classes of the setup page application. The constructor only passes the
 * injected servlet configuration up to JaxrsApplication. The set is ListServicesJaxrsApplication's
 * plus JsonpEncoder, with SetupPageResource in place of ListServiceResource. It is also wider than
 * SetupCheckJaxrsApplication's, which has no JsonpEncoder, JsonDecoder, JaxrsStaticResource or
 * ScNotModifiedExceptionMapper.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * The JAX-RS application of the setup pages under /_setup: licence setup and the first
 * administrator, with the same encoders, decoder and exception mappers as the index page.
 */
public class SetupPageJaxrsApplication extends JaxrsApplication {

    public SetupPageJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A fresh HashSet on each call. Insertion order is not kept, so nothing may depend on the
        // order of the add calls.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(SetupPageResource.class);
        classes.add(TemplateEncoder.class);
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        // This is the one entry that the service list page's application lacks.
        classes.add(JsonpEncoder.class);
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        classes.add(JaxrsStaticResource.class);
        classes.add(JsonDecoder.class);
        return classes;
    }
}
