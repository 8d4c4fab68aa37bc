/*
 * Serves requests under /datametainfo through an embedded Jersey application. init builds a child
 * Spring context on the database context's bean factory and registers the nested config. It then
 * takes that config's ResourceConfig and builds a servlet wrapping a Jersey ServletContainer.
 * handle forwards matching requests to that servlet and marks them finished, so init must run
 * before handle sets up the servlet it uses.
 */
package com.torrerio.iportal.web.handlers;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.impl.IportalDataMetaInfoResource;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * 数据元信息web handler，将 /datametainfo 请求转发给 Jersey 服务
 */

public class IPortalDataMetaInfoHandler extends AbstractHandler {
    /**
     * Set by init; every forwarded request goes to this one instance.
     */
    JaxrsServletForJersey servlet;

    /**
     * Child context holding the config beans, kept in a field after init.
     */
    AnnotationConfigApplicationContext context;

    @Override
    public void init(FilterConfig filterConfig) {
        context = new AnnotationConfigApplicationContext();
        // The parent is set before refresh so that the config's beans can be wired from the
        // database context.
        context.setParent(IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory());
        context.register(IPortalDataMetaInfoConfig.class);
        context.refresh();

        // The bean is looked up by its factory method name, resourceConfig.
        ResourceConfig resourceConfig = context.getBean("resourceConfig", ResourceConfig.class);

        servlet = createServlet(resourceConfig);
        try {
            // A servlet init failure is logged and not rethrown, so init itself still completes.
            servlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.warn("init IPortalDataMetaInfo service servlet exception.", e);
        }
    }

    /**
     * Protected so a subclass can supply another servlet. The anonymous class holds one
     * ServletContainer built from the given ResourceConfig.
     */
    protected JaxrsServletForJersey createServlet(final ResourceConfig resourceConfig) {
        return new JaxrsServletForJersey() {
            private final ServletContainer servletContainer = new ServletContainer(resourceConfig);

            @Override
            public void init(ServletConfig servletConfig) throws ServletException {
                // The wrapper is initialised first, then the Jersey container with the same
                // servlet config.
                super.init(servletConfig);
                ServletContainer servletContainer = getServletContainer();
                servletContainer.init(servletConfig);
            }

            protected ServletContainer getServletContainer() {
                return servletContainer;
            }
        };
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Prefix match, so both /datametainfo and /datametainfo/a/b qualify; any other path is
        // left unhandled here.
        if (!getPathInfo(req).startsWith("/datametainfo")) {
            return;
        }
        // A new dispatcher is created for each matching request, while the servlet it targets is
        // shared.
        WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("/", servlet);
        dispatcher.forward(req, res);
        setHandleFinished(req);
    }

    /**
     * Configuration registered in the child context; Spring injects the resource bean into
     * resourceConfig as its argument.
     */
    public static class IPortalDataMetaInfoConfig {
        @Bean
        public IportalDataMetaInfoResource dataDataSourceResource() {
            return new IportalDataMetaInfoResource();
        }

        @Bean
        public ResourceConfig resourceConfig(IportalDataMetaInfoResource resource) {
            // Encoders, the decoder and two exception mappers are registered as ready instances,
            // while HttpExceptionMapper is registered by class for Jersey to create.
            Set<Object> set = Sets.newHashSet();
            set.add(new JsonEncoder());
            set.add(new RJsonEncoder());
            set.add(new XMLEncoder());
            set.add(new JsonpEncoder());
            set.add(new IllegalArgumentExceptionMapper());
            set.add(new IllegalStateExceptionMapper());
            set.add(new JsonDecoder());

            ResourceConfig resourceConfig = new ResourceConfig();
            resourceConfig.registerInstances(set);
            resourceConfig.register(HttpExceptionMapper.class);
            resourceConfig.register(resource);
            // Static resources are added through JaxrsStaticResource's own registration helper
            // instead of as an instance.
            JaxrsStaticResource.register(resourceConfig);
            return resourceConfig;
        }
    }
}
