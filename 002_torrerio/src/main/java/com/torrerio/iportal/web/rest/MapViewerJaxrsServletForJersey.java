/*
 * Servlet for the map viewer whose JAX-RS application is the nested MapViewerJaxrsApplication,
 * named with Class.getName so the name follows any rename of that class. The nested application
 * lists only encoders, a JSON decoder, exception mappers and the static resource class, and it has
 * no root resource of its own. It does not override getSingletons, so no interceptors or bean
 * parameter provider are added here, unlike the pages and web applications.
 */
package com.torrerio.iportal.web.rest;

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

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * mapviewer 的 servlet
 */
public class MapViewerJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = 2015030617L;

	@Override
	protected String getJaxrsApplicationName() {
		return MapViewerJaxrsApplication.class.getName();
	}


	public static class MapViewerJaxrsApplication extends JaxrsApplication {
		public MapViewerJaxrsApplication(@Context ServletConfig servletConfig) {
			super(servletConfig);
		}

		@Override
		protected Set<Class<?>> loadClassByComponents() {
			// Thirteen classes in all: five encoders, one decoder, six exception mappers and the
			// static resource class.
			Set<Class<?>> resourceClasses = new HashSet<Class<?>>();
			resourceClasses.add(TemplateEncoder.class);
			resourceClasses.add(JsonEncoder.class);
			resourceClasses.add(RJsonEncoder.class);
			resourceClasses.add(XMLEncoder.class);
			resourceClasses.add(JsonpEncoder.class);
			resourceClasses.add(IllegalArgumentExceptionMapper.class);
			resourceClasses.add(IllegalStateExceptionMapper.class);
			resourceClasses.add(HttpExceptionMapper.class);
			resourceClasses.add(ScNotModifiedExceptionMapper.class);
			resourceClasses.add(JaxrsStaticResource.class);
			resourceClasses.add(JsonDecoder.class);
			//数据库连接异常处理
			resourceClasses.add(NonTransientDataAccessExceptionMapper.class);
			//数据库链接错误处理
			resourceClasses.add(CannotCreateTransactionExceptionMapper.class);
			return resourceClasses;
		}
	}
}
