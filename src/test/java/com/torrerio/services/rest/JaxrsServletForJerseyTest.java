/*
 * Starts an embedded Jetty on a free loopback port, with a JaxrsServletForJersey subclass serving
 * a small JAX-RS application, and sends plain HTTP requests to it. The application registers one
 * resource, the JSON, XML and YAML encoders, and an OpenAPI resource. The tests check that a .json
 * or .xml suffix picks the response format and that the OpenAPI document lists the resource and
 * the server's own URL. They also check that a split request sent twice is still answered. The
 * server starts and stops around each test, and the get helper is reused by RestServletTest.
 */
package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.encoders.YamlEncoder;
import com.torrerio.services.rest.resources.impl.OpenApiResourceUseOpenApiPath;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Application;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JaxrsServletForJerseyTest {
    private Server server;
    /**
     * Root URL of the servlet, built only after the server starts, because the port is unknown
     * until then.
     */
    private String base;

    /** A resource entity with public fields, as the project's commontypes are written. */
    public static class Greeting {
        public String name;
        public int count;
    }

    @Path("/greetings")
    public static class GreetingResource {
        @GET
        @Path("{name}")
        public Greeting get(@PathParam("name") String name) {
            Greeting greeting = new Greeting();
            greeting.name = name;
            // count is the name's length, so "world" gives 5.
            greeting.count = name.length();
            return greeting;
        }
    }

    public static class GreetingApplication extends Application {
        @Override
        public Set<Class<?>> getClasses() {
            Set<Class<?>> classes = new HashSet<>();
            classes.add(GreetingResource.class);
            classes.add(JsonEncoder.class);
            classes.add(XMLEncoder.class);
            classes.add(YamlEncoder.class);
            classes.add(OpenApiResourceUseOpenApiPath.class);
            return classes;
        }
    }

    public static class GreetingServlet extends JaxrsServletForJersey {
        private static final long serialVersionUID = 1L;

        @Override
        public void init() {
            // Overrides the servlet's no-argument init to hand it the application it serves.
            setJaxrsApplication(new GreetingApplication());
        }
    }

    @Before
    public void startJetty() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and getLocalPort reads that port after start.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(new GreetingServlet()), "/services/greeting/rest/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/iserver/services/greeting/rest";
    }

    @After
    public void stopJetty() throws Exception {
        server.stop();
    }

    /**
     * Returns the status code, Content-Type and body as strings. For 400 and above the body is
     * read from the error stream, so error pages are captured too. A missing Content-Type becomes
     * the string "null" through String.valueOf.
     */
    static String[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return new String[]{String.valueOf(code), String.valueOf(connection.getContentType()), out.toString(StandardCharsets.UTF_8.name())};
    }

    @Test
    public void servesResourceAsJsonAndXmlByUrlPostfixAndTheOpenApiDocument() throws Exception {
        String[] json = get(base + "/greetings/world.json");
        // The body is the assertion message, so a failure shows the server's error text.
        assertEquals(json[2], "200", json[0]);
        assertTrue(json[1], json[1].startsWith("application/json"));
        JSONObject object = new JSONObject(json[2]);
        assertEquals("world", object.getString("name"));
        assertEquals(5, object.getInt("count"));

        String[] xml = get(base + "/greetings/world.xml");
        assertEquals(xml[2], "200", xml[0]);
        assertTrue(xml[1], xml[1].startsWith("application/xml"));
        assertTrue(xml[2], xml[2].contains("<name>world</name>"));

        String[] openApi = get(base + "/openapi.json");
        assertEquals(openApi[2], "200", openApi[0]);
        JSONObject document = new JSONObject(openApi[2]);
        assertTrue(document.getJSONObject("paths").has("/greetings/{name}"));
        assertEquals("http://127.0.0.1:" + base.split(":")[2].split("/")[0] + "/iserver/services/greeting/rest",
                document.getJSONArray("servers").getJSONObject(0).getString("url"));
    }

    @Test
    public void aResentPartOfASplitRequestWaitsForTheMissingPart() throws Exception {
        // Section 0 of a request declared as two sections. It carries only the start of the JSON
        // entity and asks for POST through _method.
        String part0 = base + "/greetings/world.json?_method=POST&sectionCount=2&sectionIndex=0"
                + "&jsonpUserID=resentPart&requestEntity=%7B%22name%22";
        assertEquals("200", get(part0)[0]);
        // Sending the same section again, while section 1 never arrives, must also get 200 rather
        // than an error.
        String[] resent = get(part0);
        assertEquals(resent[2], "200", resent[0]);
    }
}
