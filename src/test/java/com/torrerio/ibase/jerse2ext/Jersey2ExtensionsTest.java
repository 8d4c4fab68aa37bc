/*
 * Drives an in-memory Jersey ApplicationHandler, with no network, to check the extensions.
 * JsonQueries fills a bean from query parameters with annotation defaults, ResponseStatus and the
 * responseStatus interceptor set the status, and ResponseContent is honoured even when it is
 * declared only on an interface method. Each test builds a handler from resource classes plus the
 * feature, binder or interceptors under test. call and get send one request and collect the body
 * that the handler writes into a byte stream.
 */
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

    /**
     * Bean filled by JsonQueries; its fields are matched to query parameter names.
     */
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
        // register returns the config, so the feature, the status feature and the interceptor
        // binder chain onto one ResourceConfig.
        return new ApplicationHandler(new ResourceConfig(ItemsResource.class)
                .register(new JsonQueriesFeature())
                .register(new ResponseStatusFeature())
                .register(interceptors));
    }

    private static ContainerResponse call(ApplicationHandler handler, String method, String path, ByteArrayOutputStream body)
            throws Exception {
        URI base = URI.create("http://localhost/");
        // The entity stream is null because no test sends a body; MapPropertiesDelegate gives the
        // request its own property map.
        ContainerRequest request = new ContainerRequest(base, base.resolve(path), method, null,
                new MapPropertiesDelegate(), handler.getConfiguration());
        // apply writes the response entity into body, and get waits for the future to complete
        // with the response.
        return handler.apply(request, body).get();
    }

    @Test
    public void extensionsShapeTheResponsesOfAnInMemoryApplication() throws Exception {
        ApplicationHandler handler = application();

        // JSON query parameters fill the bean, with the annotation's default for SIZE.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The comma list ids=1,2 becomes [1, 2], and %20 decodes to a space in the name.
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
        // Status stays 200 and the body is unchanged, so wrapping the result in StringReader still
        // writes the same text.
        assertEquals(200, call(handler, "GET", "items/content", body).getStatus());
        assertEquals("wrapped", body.toString(StandardCharsets.UTF_8.name()));
    }

    public static class TypedQuery {
        public String path;
        public int size;
        public List<Long> ids;
    }

    /** The JAX-RS and ResponseContent annotations sit on the interface method only. */
    public interface ReportApi {
        @GET
        @Produces(MediaType.TEXT_PLAIN)
        @ResponseContent(StringReader.class)
        String report();
    }

    @Path("report")
    public static class ReportResource implements ReportApi {
        @Override
        public String report() {
            return "wrapped";
        }
    }

    @Path("typed")
    @Produces(MediaType.TEXT_PLAIN)
    public static class TypedResource {
        @GET
        public String search(@JsonQueries(@JsonQueries.Default(name = "size", value = "10")) TypedQuery query) {
            // Iterating as Long casts each element, so the request fails unless JsonQueries builds
            // Long values; e.g. ids=1,2 sums to 3, and without ids the sum stays 0.
            long sum = 0;
            if (query.ids != null) {
                for (Long id : query.ids) {
                    sum += id;
                }
            }
            return query.path + ":" + query.size + ":" + sum;
        }
    }

    private static String get(ApplicationHandler handler, String path) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ContainerResponse response = call(handler, "GET", path, body);
        // Joins status and body into one string, e.g. 200 a:10:0.
        return response.getStatus() + " " + body.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void responseContentBinderHandlesAnnotationOnInterfaceMethod() throws Exception {
        // ResponseContentBinder alone must find the annotation through the interface.
        ApplicationHandler handler = new ApplicationHandler(new ResourceConfig(ReportResource.class)
                .register(new ResponseContentBinder()));
        assertEquals("200 wrapped", get(handler, "report"));
    }

    @Test
    public void responseContentInterceptorHandlesAnnotationOnInterfaceMethod() throws Exception {
        MethodInterceptorBinder interceptors = new MethodInterceptorBinder();
        interceptors.setInterceptorsAndDynamicMethodMatchers(Lists.newArrayList(InterceptorAndMethodMatchers.RESPONSE_CONTENT));
        ApplicationHandler handler = new ApplicationHandler(new ResourceConfig(ReportResource.class).register(interceptors));
        assertEquals("200 wrapped", get(handler, "report"));
    }

    @Test
    public void jsonQueriesDefaultNamedInLowerCaseApplies() throws Exception {
        ApplicationHandler handler = new ApplicationHandler(new ResourceConfig(TypedResource.class).register(new JsonQueriesFeature()));
        // The lower-case default gives size 10, and no ids leave the sum at 0.
        assertEquals("200 a:10:0", get(handler, "typed?path=a"));
    }

    @Test
    public void jsonQueriesKeepBackslashesAndQuotesInStringValues() throws Exception {
        // The encoded query decodes to a path holding backslashes and quotes, which must pass
        // through the JSON step unchanged, with size 1 and sum 0.
        ApplicationHandler handler = new ApplicationHandler(new ResourceConfig(TypedResource.class).register(new JsonQueriesFeature()));
        // path=C:\data\new "x"
        assertEquals("200 C:\\data\\new \"x\":1:0", get(handler, "typed?size=1&path=C%3A%5Cdata%5Cnew%20%22x%22"));
    }

    @Test
    public void jsonQueriesFillListOfLongs() throws Exception {
        ApplicationHandler handler = new ApplicationHandler(new ResourceConfig(TypedResource.class).register(new JsonQueriesFeature()));
        // size=1 and ids 1 and 2 give a:1:3.
        assertEquals("200 a:1:3", get(handler, "typed?size=1&path=a&ids=1,2"));
    }
}
