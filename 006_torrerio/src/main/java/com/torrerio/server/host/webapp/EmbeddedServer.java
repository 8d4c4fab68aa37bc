package com.torrerio.server.host.webapp;

import com.torrerio.server.host.webapp.startup.StartingWrapperFilter;
import com.torrerio.services.util.Tool;

import java.util.EnumSet;
import java.util.EventListener;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the server web application in an embedded Jetty, standing in for the web application's
 * descriptor: the application filter, wrapped by StartingWrapperFilter (which shows the startup
 * pages under /start/ while the application filter initializes), in front of a default servlet,
 * on the host and port of the settings "iserver.host" (default localhost) and "iserver.port"
 * (default 8090), under the context path "iserver.contextpath" (default /iserver).
 * Home and config directory come from the system properties iserver.home and iserver.config; the
 * home is the folder the default servlet serves (e.g. the output files that OutputPathHandler forwards).
 */
public class EmbeddedServer {
	private static final Logger logger = LoggerFactory.getLogger(EmbeddedServer.class);
	private final Server server;
	private final StartingWrapperFilter startingFilter = new StartingWrapperFilter();

	public EmbeddedServer(String host, int port, String contextPath) {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS) {
			{
				_scontext = new Context() {
					@Override
					public void addListener(Class<? extends EventListener> listenerClass) {
						// The application filter initializes after the context has started (StartingWrapperFilter):
						// listeners its handlers register (CasSLOHandler) join the running context.
						if (isStarted()) {
							try {
								addEventListener(createListener(listenerClass));
							} catch (ServletException e) {
								throw new IllegalArgumentException(e);
							}
						} else {
							super.addListener(listenerClass);
						}
					}

					@Override
					public <T extends EventListener> void addListener(T listener) {
						if (isStarted()) {
							addEventListener(listener);
						} else {
							super.addListener(listener);
						}
					}
				};
			}
		};
		context.setContextPath(contextPath);
		// As a deployment serves its web application folder, WEB-INF and META-INF left out.
		String home = Tool.initIserverHome();
		if (home != null) {
			context.setResourceBase(home);
		}
		context.setProtectedTargets(new String[] {"/WEB-INF", "/META-INF"});
		FilterHolder filter = new FilterHolder(startingFilter);
		filter.setInitParameter(StartingWrapperFilter.class.getName() + ".wrappingfilter", ApplicationFilter.class.getName());
		context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
	}

	/** The filter that wraps the application filter; its thread factory may be set before start. */
	public StartingWrapperFilter getStartingFilter() {
		return startingFilter;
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
