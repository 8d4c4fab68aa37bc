package com.torrerio.server.host.webapp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.torrerio.server.host.webapp.handlers.BeanFactory;
import com.torrerio.services.security.Manager;

/**
 * Tests begin behind the licence check: runs the server web application in Jetty on a free loopback
 * port with a copy of the shipped webapp as its home, and with the handler tree of a shipped handlers
 * resource less its environmentCheckHandler. Change the config files under {@link #home} before
 * {@link #start}; {@link #initServices()} starts the services as /_initServer does.
 */
public class TestServer implements Closeable {
    public static final String HANDLERS = "com/torrerio/server/host/webapp/handlers.xml";
    public static final String PORTAL_HANDLERS = "com/torrerio/server/host/webapp/handlers_iportal.xml";

    public final File home;
    private final String oldHome = System.getProperty("iserver.home");
    private final String oldConfig = System.getProperty("iserver.config");
    private Server server;
    private ServletContextHandler context;
    private String cookie;

    /** Copies the shipped webapp into home (a new, empty folder). */
    public TestServer(File home) throws IOException {
        this.home = home;
        FileUtils.copyDirectory(new File("006_torrerio/webapp"), home);
    }

    /**
     * A second server for a test, in a JVM of its own (the server's settings and security are the JVM's): serves
     * the home given (a new folder) with the services started and the administrator {@code admin}/{@code Adm1n#pass},
     * and writes its address to {@code <home>/address} once it answers.
     */
    public static void main(String[] args) throws Exception {
        TestServer server = new TestServer(new File(args[0]));
        server.start(HANDLERS).initServices();
        Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
        FileUtils.writeStringToFile(new File(server.home, "address"), server.url(""), StandardCharsets.UTF_8);
    }

    /** The config folder, WEB-INF of the home. */
    public File config() {
        return new File(home, "WEB-INF");
    }

    public TestServer start(String handlersResource) throws Exception {
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        System.clearProperty("iserver.config");
        String handlers;
        try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream(handlersResource)) {
            handlers = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        File tree = new File(home, "test-handlers.xml");
        FileUtils.writeStringToFile(tree, handlers.replace("<value>environmentCheckHandler</value>", ""),
                StandardCharsets.UTF_8);
        ApplicationFilter filter = new ApplicationFilter();
        filter.setHandlerFactory(new BeanFactory(tree));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/iserver");
        context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
        return this;
    }

    /** Stops the server and starts it again on the same home, as a restart of the program does. */
    public TestServer restart(String handlersResource) throws Exception {
        server.stop();
        return start(handlersResource);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/iserver" + path;
    }

    /** An attribute of the web application's servlet context, e.g. the running ServerImpl. */
    public Object attribute(String name) {
        return context.getServletContext().getAttribute(name);
    }

    /** The web application's servlet context. */
    public ServletContext servletContext() {
        return context.getServletContext();
    }

    /** Starts the services as a GET of /_initServer does. */
    public TestServer initServices() throws IOException {
        request("GET", "/_initServer", null);
        return this;
    }

    /** Sends a request below /iserver; the session cookie that the server sets (not one it deletes) is kept and sent again. */
    public Response request(String method, String path, String body, String... headers) throws IOException {
        return requestBytes(method, path, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
    }

    /** As above, with a body of bytes (e.g. a multipart upload of a binary file). */
    public Response requestBytes(String method, String path, byte[] body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(120000);
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        for (int i = 0; i + 1 < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try {
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    IOUtils.copy(stream, bytes);
                }
            }
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // A cookie that the server deletes (e.g. rememberMe=deleteMe, Max-Age=0) is not the session.
                    if (!setCookie.contains("Max-Age=0")) {
                        cookie = setCookie.split(";", 2)[0];
                    }
                }
            }
            return new Response(status, connection.getHeaderFields(), bytes.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (server != null) {
                server.stop();
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            restore("iserver.home", oldHome);
            restore("iserver.config", oldConfig);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public static class Response {
        public final int status;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Response(int status, Map<String, List<String>> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }
}
