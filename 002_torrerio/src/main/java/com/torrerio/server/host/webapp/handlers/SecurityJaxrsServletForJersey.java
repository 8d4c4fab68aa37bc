/*
 * Serves the security REST resources through Jersey. The servlet names its application by class
 * name, and SecurityJaxrsApplication receives the servlet's config through @Context. Its
 * loadClassByComponents returns the set of classes the application is built from: the security and
 * static resources, the encoders and decoder they answer and read with, and the exception mappers.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.rest.resources.impl.SecurityApplicationResource;
import java.util.HashSet;
import java.util.Set;
import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * The Jersey servlet of the security REST resources (/services/security: login, logout, tokens,
 * users and roles), run by {@link SecurityHandler}.
 */
public class SecurityJaxrsServletForJersey extends JaxrsServletForJersey {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getJaxrsApplicationName() {
        // The name comes from the class itself at run time, so it stays correct if
        // SecurityJaxrsApplication is renamed or moved.
        return SecurityJaxrsApplication.class.getName();
    }

    /**
     * The security resources with the encoders, decoders and exception mappers they answer with.
     */
    public static class SecurityJaxrsApplication extends JaxrsApplication {

        public SecurityJaxrsApplication(@Context ServletConfig servletConfig) {
            super(servletConfig);
        }

        @Override
        protected Set<Class<?>> loadClassByComponents() {
            // Each call builds a fresh set, so no two calls share or change one set. Being a
            // HashSet, it keeps no registration order, and a class added twice is held once.
            Set<Class<?>> classes = new HashSet<Class<?>>();
            // These two are the resources; every class after them supports their responses rather
            // than adding addresses.
            classes.add(SecurityApplicationResource.class);
            classes.add(JaxrsStaticResource.class);
            // These encoders and the JSON decoder decide the formats the security resources can
            // write and read; removing one takes its format away from these resources.
            classes.add(TemplateEncoder.class);
            classes.add(JsonEncoder.class);
            classes.add(RJsonEncoder.class);
            classes.add(XMLEncoder.class);
            classes.add(JsonpEncoder.class);
            classes.add(JsonDecoder.class);
            // The exception mappers registered here cover exceptions thrown by the security
            // resources.
            classes.add(IllegalArgumentExceptionMapper.class);
            classes.add(IllegalStateExceptionMapper.class);
            classes.add(HttpExceptionMapper.class);
            classes.add(ScNotModifiedExceptionMapper.class);
            return classes;
        }
    }
}
