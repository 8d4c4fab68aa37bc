/*
 * Defines the JAX-RS application of the service list page. The constructor only passes the
 * injected servlet configuration up to JaxrsApplication, and loadClassByComponents supplies the
 * component classes. ListServicesJaxrsServletForJersey selects this application by returning its
 * class name. The set matches SetupPageJaxrsApplication's except that it has ListServiceResource
 * instead of SetupPageResource and no JsonpEncoder.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

public class ListServicesJaxrsApplication extends JaxrsApplication {

	public ListServicesJaxrsApplication(@Context ServletConfig servletConfig)
	{
		super(servletConfig);
	}

	/**
	 * Returns a fixed set: the service list resource, JSON, RJSON, XML and template encoders, a JSON
	 * decoder, exception mappers and static resources. It is a set, so order carries no meaning.
	 */
	@Override
	protected Set<Class<?>> loadClassByComponents()
	{
		// A new set is built on every call, so changes a caller makes to it do not affect later
		// calls.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		// ListServiceResource is the page's own resource; JaxrsStaticResource, added below, is the
		// only other resource class.
		classes.add(ListServiceResource.class);
		classes.add(JsonEncoder.class);
		classes.add(RJsonEncoder.class);
		classes.add(XMLEncoder.class);
		classes.add(TemplateEncoder.class);
		classes.add(IllegalArgumentExceptionMapper.class);
		classes.add(IllegalStateExceptionMapper.class);
		classes.add(HttpExceptionMapper.class);
		classes.add(ScNotModifiedExceptionMapper.class);
		classes.add(JaxrsStaticResource.class);
		classes.add(JsonDecoder.class);
		return classes;
	}
}
