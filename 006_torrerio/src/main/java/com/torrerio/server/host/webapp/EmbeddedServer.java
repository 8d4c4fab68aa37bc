package com.torrerio.server.host.webapp;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the server web application in an embedded Jetty: the application filter in front of a
 * default servlet, on the host and port of the settings "iserver.host" (default localhost) and
 * "iserver.port" (default 8090), under the context path "iserver.contextpath" (default /iserver).
 * Home and config directory come from the system properties iserver.home and iserver.config.
 */
public class EmbeddedServer {
	private static final Logger logger = LoggerFactory.getLogger(EmbeddedServer.class);
	private final Server server;

	public EmbeddedServer(String host, int port, String contextPath) {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath(contextPath);
		context.addFilter(new FilterHolder(new ApplicationFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
	}

	public void start() throws Exception {
		server.start();
		logger.info("server started on {}", server.getURI());
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("iserver.host", "localhost");
		int port = Integer.parseInt(System.getProperty("iserver.port", args.length > 0 ? args[0] : "8090"));
		String contextPath = System.getProperty("iserver.contextpath", "/iserver");
		EmbeddedServer embeddedServer = new EmbeddedServer(host, port, contextPath);
		embeddedServer.start();
		embeddedServer.server.join();
	}
}
