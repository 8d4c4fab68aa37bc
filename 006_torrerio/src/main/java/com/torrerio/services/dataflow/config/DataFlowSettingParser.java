/*
 * Loads the dataflow configuration file into a DataFlowSetting through a DOM parse. parse() builds
 * a fresh setting and fills the server, interfaces and services from direct child elements of the
 * root. It assigns the result only at the end, so getDataFlowSetting() returns null before the
 * first successful parse and keeps the previous value when a parse fails. The static helpers and
 * element-name constants are shared with DefaultDataFlowSettingNodeWriter, which writes the same
 * layout.
 */
package com.torrerio.services.dataflow.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.torrerio.services.components.spi.InvalidConfigException;

/**
 * Reads iserver-dataflow.xml:
 * {@code <dataflow><server port address ssl><ssl keyStorePath keyStorePassword/></server>
 * <interfaces><interface name/></interfaces><services><service name enabled interfaces/></services></dataflow>}.
 * A missing file gives the default setting: the default server and the "dataflow" interface.
 */
public class DataFlowSettingParser {
    static final String ROOT = "dataflow";
    static final String SERVER = "server";
    static final String SSL = "ssl";
    static final String INTERFACES = "interfaces";
    static final String INTERFACE = "interface";
    static final String SERVICES = "services";
    static final String SERVICE = "service";

    private final File configFile;
    private DataFlowSetting dataFlowSetting;

    public DataFlowSettingParser(File configFile) {
        this.configFile = configFile;
    }

    public void parse() throws InvalidConfigException {
        DataFlowSetting setting = new DataFlowSetting();
        // A null or absent file is not an error: the result is the default server, the default
        // interface and no services.
        if (configFile == null || !configFile.exists()) {
            setting.interfaceSettings.add(DataFlowInterfaceSetting.createDefault());
            dataFlowSetting = setting;
            return;
        }
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
        } catch (Exception e) {
            // Any read or XML error is reported with the file's absolute path, before
            // dataFlowSetting is touched.
            throw new InvalidConfigException(configFile.getAbsolutePath(), e);
        }
        Element root = document.getDocumentElement();
        Element server = first(root, SERVER);
        if (server != null) {
            setting.serverSetting = toServerSetting(server);
        }
        // A missing interfaces or services section simply yields no elements, since children
        // accepts a null parent.
        for (Element element : children(first(root, INTERFACES), INTERFACE)) {
            DataFlowInterfaceSetting interfaceSetting = new DataFlowInterfaceSetting();
            interfaceSetting.name = element.getAttribute("name");
            setting.interfaceSettings.add(interfaceSetting);
        }
        for (Element element : children(first(root, SERVICES), SERVICE)) {
            DataFlowServiceSetting serviceSetting = new DataFlowServiceSetting();
            serviceSetting.name = element.getAttribute("name");
            // Only an explicit "false", in any letter case, disables a service; a missing or other
            // value leaves it enabled.
            serviceSetting.enabled = !"false".equalsIgnoreCase(element.getAttribute("enabled"));
            String interfaces = element.getAttribute("interfaces");
            // Split on commas without trimming: "a,,b" gives [a, b] because adjacent separators
            // count as one, while "a, b" keeps the leading space in " b". A blank attribute gives
            // null rather than an empty array.
            serviceSetting.interfaceNames = StringUtils.isBlank(interfaces) ? null : StringUtils.split(interfaces, ',');
            // Set equality is by name, so a later service with a repeated name is dropped.
            setting.serviceSettings.add(serviceSetting);
        }
        dataFlowSetting = setting;
    }

    public DataFlowSetting getDataFlowSetting() {
        return dataFlowSetting;
    }

    static DataFlowServerSetting toServerSetting(Element server) {
        DataFlowServerSetting serverSetting = new DataFlowServerSetting();
        // A missing or non-numeric port, such as "80a", falls back to DEFAULT_PORT.
        serverSetting.port = NumberUtils.toInt(server.getAttribute("port"), DataFlowServerSetting.DEFAULT_PORT);
        // A blank address keeps whatever address a new DataFlowServerSetting starts with.
        if (StringUtils.isNotBlank(server.getAttribute("address"))) {
            serverSetting.address = server.getAttribute("address");
        }
        // The ssl attribute flag and the ssl child element are read independently: key store
        // values are loaded even when the flag is false.
        serverSetting.isSSL = Boolean.parseBoolean(server.getAttribute(SSL));
        Element ssl = first(server, SSL);
        if (ssl != null) {
            serverSetting.dataFlowSSLServerSetting = new DataFlowSSLServerSetting();
            serverSetting.dataFlowSSLServerSetting.keyStorePath = ssl.getAttribute("keyStorePath");
            serverSetting.dataFlowSSLServerSetting.keyStorePassword = ssl.getAttribute("keyStorePassword");
        }
        return serverSetting;
    }

    static Element first(Element parent, String name) {
        java.util.List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Direct children only, matched by exact node name, so nested or namespace-prefixed elements
     * are skipped; a null parent gives an empty list.
     */
    static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> result = new java.util.ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }
}
