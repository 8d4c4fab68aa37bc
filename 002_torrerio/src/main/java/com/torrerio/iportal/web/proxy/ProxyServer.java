package com.torrerio.iportal.web.proxy;

import cn.hutool.core.util.XmlUtil;

import com.torrerio.iportal.servers.BaseServer;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProxyServer extends BaseServer {


    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(
            ProxyServer.class, resourceManager);

    /**
     * The constant SERVER_NAME.
     */
    private static final String SERVER_NAME = "ProxyServer";

    private ProxyServlet proxyServlet;

    /**
     * Field initialisers run before the constructor body, so this path is already set when the
     * constructors call getHosts.
     */
    protected String serverXML = Tool.getPackagePath("conf/server.xml");



    /**
     *
     * @param servlet         受管servlet
     * @param servletConfig   servlet配置
     * @param port            jetty服务端口
     */
    public ProxyServer(ProxyServlet servlet, ServletConfig servletConfig, int port) {
        this.proxyServlet = servlet;
        this.port = port;
        this.serverName = SERVER_NAME;
        // Hosts are read once, at construction; later edits to server.xml take effect only for a
        // new instance.
        this.hosts = this.getHosts();
        configureHttps();
        ProxyTool proxyTool = new ProxyTool();
        proxyTool.init();
        // The servlet is initialised only after the ProxyTool's init call has returned.
        servlet.initProxyServlet(servletConfig, proxyTool);
    }

    private void configureHttps() {
        IportalServiceProxy proxyConfig = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
        // https is chosen only when the scheme equals "https", ignoring case, and an httpsSetting
        // is present; otherwise BaseServer's own scheme and keystore values stay.
        if (proxyConfig != null && StringUtils.equalsIgnoreCase(proxyConfig.scheme, "https")) {
            if (proxyConfig.httpsSetting != null) {
                this.schema = "https";
                this.keyStorePath = proxyConfig.httpsSetting.keyStorePath;
                this.keyStorePassword = proxyConfig.httpsSetting.keyStorePassword;
            }
        }
    }

    /**
     * This constructor sets no servlet and builds no ProxyTool.
     */
    public ProxyServer(int port) {
        this.port = port;
        this.serverName = SERVER_NAME;
        this.hosts = this.getHosts();
        configureHttps();
    }

    @Override
    protected List<String> getHosts() {
        List<String> hosts = new ArrayList<>();
        File confFile = new File(serverXML);
        // A missing config file gives an empty host list.
        if (!confFile.exists()) {
            return hosts;
        }
        try {
            Document configDoc = XmlUtil.readXML(confFile);
            NodeList connector = configDoc.getElementsByTagName("Connector");

            Node n;
            for (int i = 0; i < connector.getLength(); i++) {
                n = connector.item(i);
                // Node type 1 is the DOM element type; other node kinds are skipped.
                if (1 == n.getNodeType()) {
                    Element e = (Element) n;
                    String address = e.getAttribute("address");
                    // Connectors without an address attribute add nothing.
                    if (StringUtils.isNotEmpty(address)) {
                        hosts.add(address);
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("The Connector address that gets the service binding from server.xml fails.");
            // Any parse failure discards hosts already collected and returns an empty list.
            return new ArrayList<>();
        }
        return hosts;
    }


    @Override
    public void start() {
        // Initialize the Jetty server.
        // Create the ServletHandler
        ServletContextHandler handler = new ServletContextHandler(null, "/", ServletContextHandler.SESSIONS);
        handler.setContextPath("/");
        handler.addServlet(new ServletHolder(proxyServlet), "/*");
        startServer(handler);
    }


}
