/*
 * Runs a Jetty front on a free loopback port whose one servlet hands each request to the cluster
 * request dispatcher, and a JDK HTTP server as the cluster member. The member records each
 * request's URI and Cookie header and answers with a fixed body. The dispatcher's cluster client
 * returns the test's own list of services, so each test fills that list before sending its
 * request. The servlet writes "local" when the dispatcher declines a request, which tells the two
 * outcomes apart.
 */
package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.host.webapp.handlers.DefaultSelector;
import com.torrerio.server.host.webapp.handlers.RequestAttributeUtil;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A request for a service is handed by the cluster request dispatcher to the cluster member that
 * serves it (a loopback HTTP server here), through the synchronous sender; a service found on this
 * node is left to the local handlers.
 */
public class ClusterRequestDispatcherTest {
    private HttpServer member;
    private Server front;
    /**
     * One entry per request the member received: the URI, a space, then the Cookie header list.
     */
    private final List<String> memberRequests = new ArrayList<String>();
    private final List<ServiceInfo> clusterServices = new ArrayList<ServiceInfo>();
    /**
     * Written on the front's request thread and read by the test thread, hence volatile; null
     * until a request reaches the servlet.
     */
    private volatile Boolean dispatched;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port, read back later through getAddress.
        member = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        member.createContext("/", exchange -> {
            memberRequests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().get("Cookie"));
            byte[] body = "from member".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        member.start();

        final ClusterRequestDispatcher dispatcher = new ClusterRequestDispatcher("http://127.0.0.1/cluster", null, false, -1,
                new SyncClusterRequestSender());
        // The lambda is called again for each lookup, so services added after setUp are still
        // seen.
        dispatcher.setClusterClient(() -> clusterServices);
        // Timeouts in milliseconds for the dispatcher's own requests to the member.
        dispatcher.setConnectTimeout(5000);
        dispatcher.setReadTimeout(5000);
        front = new Server();
        ServerConnector connector = new ServerConnector(front);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        front.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // This context path is what the member must later report in the cluster context cookie.
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // The service name is set on the request before the dispatcher decides where it
                // goes.
                RequestAttributeUtil.setServiceName(req, "map/world");
                dispatched = dispatcher.dispatcher(req, resp, "/services/map/world",
                        new DefaultSelector(Collections.emptyList()));
                // A false result leaves the response to this servlet, as to the local handlers.
                if (!dispatched) {
                    resp.getWriter().write("local");
                }
            }
        }), "/*");
        front.setHandler(context);
        front.start();
    }

    @After
    public void tearDown() throws Exception {
        front.stop();
        member.stop(0);
    }

    /**
     * Every service points at the member with the full service path; only the name and isLocal
     * differ between services.
     */
    private ServiceInfo service(String name, boolean local) {
        ServiceInfo info = new ServiceInfo();
        info.name = name;
        info.address = "http://127.0.0.1:" + member.getAddress().getPort() + "/iserver/services/map/world";
        info.isLocal = local;
        return info;
    }

    private String get(String path) throws IOException {
        // The connector was bound to port 0, so the real port is read only after the front has
        // started.
        int port = ((ServerConnector) front.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try {
            assertEquals(200, connection.getResponseCode());
            return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void requestIsForwardedToTheMemberWithTheClusterCookies() throws Exception {
        // Two remote services are listed, yet only one request may reach the member.
        clusterServices.add(service("2_map^world", false));
        clusterServices.add(service("2_data^world", false));

        assertEquals("from member", get("/iserver/services/map/world/maps.json?x=1"));

        assertEquals(1, memberRequests.size());
        String request = memberRequests.get(0);
        // The member gets the path and query exactly as the front received them.
        assertTrue(request, request.startsWith("/iserver/services/map/world/maps.json?x=1 "));
        // The cluster cookies carry the servlet path and context path of the front's request.
        assertTrue(request, request.contains("_clusterservletpath=/services/map/world"));
        assertTrue(request, request.contains("_clustercontext=/iserver"));
    }

    @Test
    public void serviceOnThisNodeIsLeftToTheLocalHandlers() throws Exception {
        clusterServices.add(service("1_map^world", true));

        assertEquals("local", get("/iserver/services/map/world/maps.json"));

        // A local service must not be forwarded: the dispatcher returns false and the member sees
        // nothing.
        assertEquals(Boolean.FALSE, dispatched);
        assertTrue(memberRequests.isEmpty());
    }
}
