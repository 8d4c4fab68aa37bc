/*
 * Serves requests under /tree-resource-catalog/ through an embedded Jersey application. init
 * creates a child Spring context whose parent is the database context's bean factory, refreshes it
 * with the nested config and reads the ResourceConfig bean. It wraps that config in a
 * ServletContainer inside a JaxrsServletForJersey and initialises it. handle forwards each
 * matching request to that servlet and marks it finished, which needs init to have set the servlet
 * first.
 */
package com.torrerio.iportal.web.handlers;

import com.google.common.collect.Sets;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.impl.IportalTreeResourceCatalogResource;
import com.torrerio.iportal.web.rest.resources.impl.PersonalShareDirTreeResource;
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

public class IPortalTreeResourceCatalogHandler extends AbstractHandler {

	/**
	 * Created in init and reused for every forwarded request.
	 */
	JaxrsServletForJersey servlet;

	/**
	 * Child context that holds the catalog beans after init.
	 */
	AnnotationConfigApplicationContext context;

	@Override
	public void init(FilterConfig filterConfig) {
		context = new AnnotationConfigApplicationContext();
		// The parent link must exist before refresh so the catalog beans can be wired from the
		// database context.
		context.setParent(IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory());
		context.register(IportalTreeResCatalogConfig.class);
		context.refresh();
		// Retrieved by bean name, which is the name of the factory method in the config.
		ResourceConfig resourceConfig = context.getBean("resourceConfig", ResourceConfig.class);
		servlet = createServlet(resourceConfig);
		try {
			// Initialisation errors are logged only and do not propagate out of init.
			servlet.init(getServletConfig(filterConfig));
		} catch (ServletException e) {
			logger.warn("init IPortalDataMetaInfo service servlet exception.", e);
		}
	}

	/**
	 * Protected so subclasses may return another servlet; the anonymous class creates its
	 * ServletContainer once from the given config.
	 */
	protected JaxrsServletForJersey createServlet(final ResourceConfig resourceConfig) {
		return new JaxrsServletForJersey() {
			private final ServletContainer servletContainer = new ServletContainer(resourceConfig);

			@Override
			public void init(ServletConfig servletConfig) throws ServletException {
				// The outer servlet is initialised before the Jersey container, and both get the
				// same servlet config.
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
		// The prefix has a trailing slash, so /tree-resource-catalog/items qualifies while bare
		// /tree-resource-catalog does not.
		if (!getPathInfo(req).startsWith("/tree-resource-catalog/")) {
			return;
		}
		// Each matching request gets its own dispatcher to the shared servlet.
		WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("/", servlet);
		dispatcher.forward(req, res);
		setHandleFinished(req);
	}

	/**
	 * Configuration for the child context; Spring passes the catalog resource bean into
	 * resourceConfig.
	 */
	public static class IportalTreeResCatalogConfig {

		@Bean
		public IportalTreeResourceCatalogResource treeResourceCatalogResource() {
			return new IportalTreeResourceCatalogResource();
		}

		/**
		 * Defined as a bean in the child context; resourceConfig registers only the catalog
		 * resource.
		 */
		@Bean
		public PersonalShareDirTreeResource personalShareDirTreeResource(){
			return new PersonalShareDirTreeResource();
		}

		@Bean
		public ResourceConfig resourceConfig(IportalTreeResourceCatalogResource resource) {
			Set<Object> set = Sets.newHashSet();
			set.add(new JsonEncoder());
			set.add(new RJsonEncoder());
			set.add(new XMLEncoder());
			set.add(new JsonpEncoder());
			set.add(new IllegalArgumentExceptionMapper());
			set.add(new IllegalStateExceptionMapper());
			// Here the static resource is added as a ready instance together with the encoders.
			set.add(new JaxrsStaticResource());
			set.add(new JsonDecoder());

			ResourceConfig resourceConfig = new ResourceConfig();
			resourceConfig.registerInstances(set);
			resourceConfig.register(HttpExceptionMapper.class);
			// The catalog resource is registered as the instance Spring created, so its
			// dependencies are already wired.
			resourceConfig.register(resource);
			return resourceConfig;
		}
	}
}
