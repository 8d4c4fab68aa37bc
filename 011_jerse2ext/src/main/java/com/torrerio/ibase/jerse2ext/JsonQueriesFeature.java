/*
 * Lets resource parameters annotated with JsonQueries be filled from the request's query string.
 * configure binds FactoryProvider as a singleton ValueParamProvider; when Jersey resolves a
 * parameter, createValueProvider returns null unless JsonQueries is present, and otherwise returns
 * a Supplier holding the parameter's raw type and upper-cased default values. On each request the
 * Supplier passes the current query to QueryParser.parse, which creates and fills a new instance.
 */
package com.torrerio.ibase.jerse2ext;

import com.torrerio.ibase.jerse2ext.annotations.JsonQueries;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.model.Parameter;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.internal.inject.AbstractValueParamProvider;
import org.glassfish.jersey.server.internal.inject.MultivaluedParameterExtractorProvider;
import org.glassfish.jersey.server.spi.internal.ValueParamProvider;

public class JsonQueriesFeature implements Feature {
	
	@Override
	public boolean configure(FeatureContext context) {
		context.register(new AbstractBinder() {
			@Override
			protected void configure() {
				bind(Supplier.class).to(Supplier.class).in(Singleton.class);
				bind(FactoryProvider.class).to(ValueParamProvider.class).in(Singleton.class);
			}
		});
		
		return true;
	}
	
	public static class Supplier implements Function<ContainerRequest, Object> {

		private Map<String, String> defaultValues;
		private Class<?> type;
		private Provider<ContainerRequest> requestProvider;
		
		public Supplier(Map<String, String> paramDefaultValue, Class<?> paramType, Provider<ContainerRequest> paramRequestProvider) {
			this.defaultValues = paramDefaultValue;
			this.type = paramType;
			this.requestProvider = paramRequestProvider;
		}

		@Override
		public Object apply(ContainerRequest request) {
			// Reads the query through the injected provider, not the argument; with no query at
			// all the instance is filled from the defaults alone.
			return QueryParser.parse(requestProvider.get().getRequestUri().getQuery(), type, defaultValues);
		}
	
	}

	public static class FactoryProvider extends AbstractValueParamProvider {

		@Inject
		private Provider<ContainerRequest> requestProvider;
		
		@Inject
		public FactoryProvider(Provider<MultivaluedParameterExtractorProvider> mpep) {
			// Source UNKNOWN lets this provider handle parameters whose annotation, such as
			// JsonQueries, Jersey has no built-in source for.
			super(mpep, Parameter.Source.UNKNOWN);
		}

		@Override
		public PriorityType getPriority() {
			return Priority.NORMAL;
		}

		@Override
		protected Function<ContainerRequest, ?> createValueProvider(org.glassfish.jersey.server.model.Parameter parameter) {
			JsonQueries annotation = parameter.getAnnotation(JsonQueries.class);
			// Null leaves the parameter to other value providers.
			if (annotation == null) return null;
			Map<String, String> map = null;
			// Default names are stored upper-cased, as fields are looked up by upper-cased name;
			// a repeated name keeps its last value.
			if (annotation.value().length == 0) {
				map = Collections.emptyMap();
			} else {
				map = new HashMap<>();
				for (JsonQueries.Default d : annotation.value()) {
					map.put(d.name().toUpperCase(), d.value());
				}
			}
			return new Supplier(map, parameter.getRawType(), requestProvider);
		}
	}
}
