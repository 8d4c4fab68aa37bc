package com.torrerio.ibase.jerse2ext;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.torrerio.ibase.jerse2ext.annotations.JsonQueries;
import com.torrerio.ibase.jerse2ext.annotations.ResponseContent;
import com.torrerio.ibase.jerse2ext.annotations.ResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

public class Jersey2ExtensionsTest {

    public static class Query {
        public String name;
        public int size;
        public List<Integer> ids;
    }

    @Path("items")
    @Produces(MediaType.TEXT_PLAIN)
    public static class ItemsResource {

        @GET
        public String search(@JsonQueries(@JsonQueries.Default(name = "SIZE", value = "10")) Query query) {
            return query.name + ":" + query.size + ":" + query.ids;
        }

        @POST
        @ResponseStatus(201)
        public String create() {
            return "created";
        }

        @PUT
        @ResponseStatus(value = 202, on = 0)
        public String update() {
            return "updated";
        }

        @GET
        @Path("content")
        @ResponseContent(StringReader.class)
        public String content() {
            return "wrapped";
        }
    }

    private static ApplicationHandler application() {
        MethodInterceptorBinder interceptors = new MethodInterceptorBinder();
        interceptors.setInterceptorsAndDynamicMethodMatchers(Lists.newArrayList(
                InterceptorAndMethodMatchers.RESPONSE_CONTENT, InterceptorAndMethodMatchers.responseStatus(202)));
        return new ApplicationHandler(new ResourceConfig(ItemsResource.class)
                .register(new JsonQueriesFeature())
                .register(new ResponseStatusFeature())
                .register(interceptors));
    }

    private static ContainerResponse call(ApplicationHandler handler, String method, String path, ByteArrayOutputStream body)
            throws Exception {
        URI base = URI.create("http://localhost/");
        ContainerRequest request = new ContainerRequest(base, base.resolve(path), method, null,
                new MapPropertiesDelegate(), handler.getConfiguration());
        return handler.apply(request, body).get();
    }

    @Test
    public void extensionsShapeTheResponsesOfAnInMemoryApplication() throws Exception {
        ApplicationHandler handler = application();

        // JSON query parameters fill the bean, with the annotation's default for SIZE.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        assertEquals(200, call(handler, "GET", "items?name=road%20a&ids=1,2", body).getStatus());
        assertEquals("road a:10:[1, 2]", body.toString(StandardCharsets.UTF_8.name()));

        // ResponseStatus replaces 200 by 201.
        assertEquals(201, call(handler, "POST", "items", new ByteArrayOutputStream()).getStatus());

        // The responseStatus(202) interceptor sets the status whatever the method returned.
        body = new ByteArrayOutputStream();
        assertEquals(202, call(handler, "PUT", "items", body).getStatus());
        assertEquals("updated", body.toString(StandardCharsets.UTF_8.name()));

        // The ResponseContent interceptor wraps the result in the annotated content type.
        body = new ByteArrayOutputStream();
        assertEquals(200, call(handler, "GET", "items/content", body).getStatus());
        assertEquals("wrapped", body.toString(StandardCharsets.UTF_8.name()));
    }
}
