/*
 * Embedded Jetty server base that subclasses configure through the protected fields (port, schema,
 * key store, hosts, limitToLocal) and start with their own handler or a WAR file. startServer
 * wraps the handler with a DefaultHandler fallback and gzip compression. It rebuilds the
 * connectors from the fields through setConnectors and starts the server, logging failures instead
 * of throwing them. stop closes the connectors, then stops and destroys the server, and a later
 * startServer finds it stopped and creates a new one.
 */
package com.torrerio.iportal.servers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class BaseServer {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    protected static LocLogger locLogger = locLoggerFactory.getLocLogger(BaseServer.class);

    private static final String wildcardHost = "0.0.0.0";
    private static final String loopbackHost = "127.0.0.1";

    /**
     * startServer replaces this Server whenever it reports stopped, so a reference taken from
     * getServer before a restart points to the discarded instance.
     */
    Server server = new Server();
    protected int port = 8091;
    protected String schema = "http";
    protected String keyStorePath = null;
    protected String keyStorePassword = null;
    /**
     * Filled by setConnectors and read by stop, which closes each non-null entry.
     */
    protected List<ServerConnector> connectors = new ArrayList<>();
    /**
     * Null or empty means bind to the wildcard address, unless limitToLocal forces loopback.
     */
    protected List<String> hosts = null;
    protected String serverName;
    protected boolean limitToLocal = false;

    /**
     * Serves the WAR at the root context path through startServer.
     */
    public void startWar(String warPath) {
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/");
        webapp.setWar(warPath);
        startServer(webapp);
    }

    public int getPort() {
        return port;
    }

    public Server getServer() {
        return server;
    }

    /**
     * Addresses to bind; subclasses may read them from their own configuration.
     */
    protected List<String> getHosts() {
        return hosts;
    }

    /**
     * Builds the subclass's handler and starts the server with it through startServer.
     */
    public abstract void start();

    public void startServer(Handler webapp) {
        //修改线程池设置
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setMaxThreads(200);
        threadPool.setMinThreads(5);
        threadPool.setDetailedDump(false);
        // A newly constructed Jetty Server also reports stopped, so the first call replaces the
        // field-initialized server too; only through this replacement does the 5-to-200 thread
        // pool take effect.
        if (server.isStopped()) server = new Server(threadPool);

        HandlerCollection handlers = new HandlerCollection();
        // DefaultHandler comes after the webapp, so it answers only the requests the webapp leaves
        // unhandled.
        handlers.setHandlers(new Handler[]{webapp, new DefaultHandler()});
        server.setHandler(handlers);

        GzipHandler gzipHandler = new GzipHandler();
        // Gzip wraps the whole handler collection, so responses of the listed MIME types from
        // either handler are compressed.
        gzipHandler.setHandler(server.getHandler());
        //设置哪些MIME类型的响应应该被GZIP压缩
        gzipHandler.setIncludedMimeTypes("text/html,text/plain,text/xml,text/css,application/javascript,text/javascript,application/json");
        server.setHandler(gzipHandler);
        try {
            // setConnectors appends to connectors, so the list is cleared first and a second
            // startServer call does not keep connectors of an earlier server.
            connectors.clear();
            setConnectors();
            server.setConnectors(connectors.toArray(new Connector[0]));
            // 使用 Server 类的类加载器作为当前线程的上下文类加载器
            Thread.currentThread().setContextClassLoader(server.getClass().getClassLoader());
            server.start();
            locLogger.info("{} started.", serverName);
        } catch (Exception e) {
            locLogger.warn("start {} failed.", serverName);
            locLogger.info("start " + serverName + " failed." , e);
        }
    }


    protected void setConnectors() {
        List<String> hosts = new ArrayList<>();
        if (limitToLocal) {
            hosts.add(loopbackHost);
        } else if (CollectionUtils.isNotEmpty(this.hosts)) {
            hosts.addAll(this.hosts);
        } else {
            hosts.add(wildcardHost);
        }

        ServerConnector connector = null;
        for (String host : hosts) {
            // Each host gets its own connector on the same port; for https the key store path and
            // password fields are read here.
            if ("https".equals(schema)) {
                SslContextFactory sslContextFactory = new SslContextFactory.Server();
                sslContextFactory.setKeyStorePath(keyStorePath);
                sslContextFactory.setKeyStorePassword(keyStorePassword);
                connector = new ServerConnector(server, sslContextFactory);
            } else {
                connector = new ServerConnector(server);
            }
            connector.setPort(port);
            connector.setHost(host);

            Collection<ConnectionFactory> connectionFactories = connector.getConnectionFactories();

            // 不返回服务器版本
            for (ConnectionFactory connectionFactory : connectionFactories) {
                if (connectionFactory instanceof HttpConnectionFactory) {
                    ((HttpConnectionFactory) connectionFactory).getHttpConfiguration().setSendServerVersion(false);
                }
            }

            connectors.add(connector);
        }
    }

    public void stop() {
        // Returns early for a server that is already stopped or never started, so destroy is not
        // reached in that case.
        if (server.isStopped()) return;
        try {
            for (ServerConnector connector : connectors) {
                if (connector != null) {
                    connector.close();
                }
            }

            server.stop();

            locLogger.info("{} stopped.", serverName);
        } catch (Exception e) {
            locLogger.warn("stop {} failed.", serverName);
            locLogger.info("stop " + serverName + " failed.", e);
        } finally {
            // Runs even when closing a connector or stopping the server throws.
            server.destroy();
        }
    }
}
