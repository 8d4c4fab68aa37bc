/*
 * Runs RestServlet in an embedded Jetty with one resource configured through a generated
 * Resources.xml, then checks routing, the format chosen by URL suffix, and error answers. Setup
 * writes Resources.xml, patches a copy of the module's AppContext.xml to point at it, and places
 * the copy in WEB-INF of a temporary webapp that serves as the context's resource base. The
 * servlet's interface context returns no components and no configuration, so only the framework's
 * routing and encoding are exercised.
 */
package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RestServletTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;
    private String base;

    public static class Greeting {
        public String name;
        public int count;
    }

    /** A REST resource as the services write them: content from getResourceContent, encoded by the framework. */
    public static class GreetingsResource extends ResourceBaseAdapter {
        public GreetingsResource(Context context, Request request, Response response) {
            super(context, request, response);
        }

        @Override
        public Object getResourceContent() {
            Greeting greeting = new Greeting();
            greeting.name = "world";
            greeting.count = 5;
            return greeting;
        }
    }

    public static class GreetingRestServlet extends RestServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void init(ServletConfig config) throws ServletException {
            super.init(config);
            // Set after super.init. The interface context returns an empty list for every
            // component type and null for every config class.
            setInterfaceContext(new InterfaceContext() {
                @Override
                public <T> List<T> getComponents(Class<T> clz) {
                    return new ArrayList<>();
                }

                @Override
                public <T> T getConfig(Class<T> clz) {
                    return null;
                }
            });
        }
    }

    @Before
    public void startJetty() throws Exception {
        File webapp = folder.newFolder("webapp");
        // Resources.xml lies beside the webapp folder, not inside it; its absolute path is written
        // into the application context file.
        File resources = new File(folder.getRoot(), "Resources.xml");
        Files.write(resources.toPath(), ("<resources><resource><configID>greetings</configID>"
                + "<urlTemplate>/greetings</urlTemplate><resourceType>StaticResource</resourceType>"
                + "<resourceImplName>" + GreetingsResource.class.getName() + "</resourceImplName></resource></resources>")
                .getBytes(StandardCharsets.UTF_8));
        File webInf = new File(webapp, "WEB-INF");
        webInf.mkdirs();
        // Read relative to the working directory, so the test must run from a directory that
        // contains 019_rest. The replace adds a resourceFileNames entry at the start of the
        // restConfig map; if the opening tag's text differs, the replace does nothing and
        // Resources.xml is never referenced.
        String appContext = new String(Files.readAllBytes(new File("019_rest/src/main/resources/config/rest/AppContext.xml").toPath()),
                StandardCharsets.UTF_8).replace("<util:map id=\"restConfig\">",
                "<util:map id=\"restConfig\"><entry key=\"resourceFileNames\" value=\"" + resources.getAbsolutePath() + "\"/>");
        Files.write(new File(webInf, "iserver-rest-appContext.xml").toPath(), appContext.getBytes(StandardCharsets.UTF_8));

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        // The webapp folder becomes the context's resource base, so
        // WEB-INF/iserver-rest-appContext.xml lies within the servlet context's resources.
        context.setResourceBase(webapp.getAbsolutePath());
        context.addServlet(new ServletHolder(new GreetingRestServlet()), "/services/greeting/rest/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/iserver/services/greeting/rest";
    }

    @After
    public void stopJetty() throws Exception {
        server.stop();
    }

    @Test
    public void routesToTheResourceAndEncodesByUrlPostfix() throws Exception {
        // Reuses the HTTP helper, whose result holds the status at index 0, the content type at 1
        // and the body at 2.
        String[] json = JaxrsServletForJerseyTest.get(base + "/greetings.json");
        assertEquals(json[2], "200", json[0]);
        assertTrue(json[1], json[1].startsWith("application/json"));
        JSONObject object = new JSONObject(json[2]);
        assertEquals("world", object.getString("name"));
        assertEquals(5, object.getInt("count"));

        String[] xml = JaxrsServletForJerseyTest.get(base + "/greetings.xml");
        assertEquals(xml[2], "200", xml[0]);
        assertTrue(xml[1], xml[1].startsWith("application/xml"));
        assertTrue(xml[2], xml[2].contains("<name>world</name>"));

        // No resource has the URL template /nothing, so routing answers 404.
        String[] missing = JaxrsServletForJerseyTest.get(base + "/nothing.json");
        assertEquals("404", missing[0]);
        // the resource supports GET only: a POST is answered by the status service with the error as JSON
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(base + "/greetings.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // setDoOutput must be called before getOutputStream, and writing "{}" sends the request as
        // a POST with a body.
        post.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(405, post.getResponseCode());
        // For a 405 status the body is read from getErrorStream, because HttpURLConnection's
        // getInputStream throws for error statuses.
        String body = new String(org.apache.commons.io.IOUtils.toByteArray(post.getErrorStream()), StandardCharsets.UTF_8);
        JSONObject error = new JSONObject(body);
        // The JSON error body carries succeed false and repeats the HTTP status as error.code.
        assertEquals(false, error.getBoolean("succeed"));
        assertEquals(405, error.getJSONObject("error").getInt("code"));

        // without a postfix the configured default, HTML, is used for the error page too
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(base + "/greetings").openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(405, delete.getResponseCode());
        assertTrue(delete.getContentType(), delete.getContentType().startsWith("text/html"));
        String page = new String(org.apache.commons.io.IOUtils.toByteArray(delete.getErrorStream()), StandardCharsets.UTF_8);
        // The HTML error page shows the status code as its heading.
        assertTrue(page, page.contains("<h1>405</h1>"));
    }
}
