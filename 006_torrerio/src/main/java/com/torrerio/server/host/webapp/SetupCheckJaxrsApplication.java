package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * The JAX-RS application of the setup check page under /setup, where every page leads while the
 * server is not set up: the environment and licence check of SetupCheckResource.
 */
public class SetupCheckJaxrsApplication extends JaxrsApplication {

    public SetupCheckJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(SetupCheckResource.class);
        classes.add(TemplateEncoder.class);
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        return classes;
    }
}
