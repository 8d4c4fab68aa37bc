/*
 * Applies one change at a time to the dataflow configuration file by reading it into a DOM,
 * letting a lambda edit the tree, and writing the whole document back. Each public method is
 * synchronized on the writer and delegates to edit. When the file does not exist, edit starts from
 * a new document holding only a dataflow root; any failure becomes a logged warning and a false
 * result. The section helper creates a services or interfaces element on demand, so edits work
 * even on an empty layout.
 */
package com.torrerio.services.dataflow.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Changes one node of iserver-dataflow.xml at a time (the format DataFlowSettingParser reads),
 * creating the file when it does not exist yet.
 */
public class DefaultDataFlowSettingNodeWriter implements DataFlowSettingNodeWriter {
    private static final Logger logger = LoggerFactory.getLogger(DefaultDataFlowSettingNodeWriter.class);
    private final File configFile;

    public DefaultDataFlowSettingNodeWriter(File configFile) {
        this.configFile = configFile;
    }

    @Override
    public synchronized boolean addService(DataFlowServiceSetting setting) {
        // Appends without checking for an existing service of the same name. enabled is always
        // written, and interfaces only when non-null, joined with commas: [a, b] becomes "a,b".
        return edit(document -> {
            Element service = document.createElement(DataFlowSettingParser.SERVICE);
            service.setAttribute("name", setting.name);
            service.setAttribute("enabled", String.valueOf(setting.enabled));
            if (setting.interfaceNames != null) {
                service.setAttribute("interfaces", StringUtils.join(setting.interfaceNames, ','));
            }
            section(document, DataFlowSettingParser.SERVICES).appendChild(service);
        });
    }

    @Override
    public synchronized boolean removeService(String name) {
        // Removes every service with a matching name. An unknown name still rewrites the file and
        // returns true, and a missing services section is added empty.
        return edit(document -> removeNamed(section(document, DataFlowSettingParser.SERVICES), DataFlowSettingParser.SERVICE, name));
    }

    @Override
    public synchronized boolean addInterface(DataFlowInterfaceSetting setting) {
        return edit(document -> {
            Element element = document.createElement(DataFlowSettingParser.INTERFACE);
            // As with addService, a repeated name is appended again rather than replaced.
            element.setAttribute("name", setting.name);
            section(document, DataFlowSettingParser.INTERFACES).appendChild(element);
        });
    }

    @Override
    public synchronized boolean removeInterface(String name) {
        return edit(document -> removeNamed(section(document, DataFlowSettingParser.INTERFACES), DataFlowSettingParser.INTERFACE, name));
    }

    @Override
    public synchronized boolean updateDataFlowServerSetting(DataFlowServerSetting setting) {
        return edit(document -> {
            Element root = document.getDocumentElement();
            // Replaces the server element rather than patching it, so any field left null in the
            // new setting disappears from the file.
            Element old = DataFlowSettingParser.first(root, DataFlowSettingParser.SERVER);
            if (old != null) {
                root.removeChild(old);
            }
            Element server = document.createElement(DataFlowSettingParser.SERVER);
            server.setAttribute("port", String.valueOf(setting.port));
            if (setting.address != null) {
                server.setAttribute("address", setting.address);
            }
            // The flag goes in the ssl attribute, while the key store values go in an ssl child
            // element, matching what DataFlowSettingParser.toServerSetting reads.
            server.setAttribute(DataFlowSettingParser.SSL, String.valueOf(setting.isSSL));
            if (setting.dataFlowSSLServerSetting != null) {
                Element ssl = document.createElement(DataFlowSettingParser.SSL);
                // Null key store values are written as empty attributes.
                ssl.setAttribute("keyStorePath", StringUtils.defaultString(setting.dataFlowSSLServerSetting.keyStorePath));
                ssl.setAttribute("keyStorePassword", StringUtils.defaultString(setting.dataFlowSSLServerSetting.keyStorePassword));
                server.appendChild(ssl);
            }
            // Puts the server element first under the root; on an empty root getFirstChild is
            // null, and insertBefore then appends.
            root.insertBefore(server, root.getFirstChild());
        });
    }

    /**
     * Callback that mutates the loaded document in place before edit writes it back.
     */
    private interface Edit {
        void apply(Document document);
    }

    private boolean edit(Edit edit) {
        try {
            Document document;
            // A missing file starts from a new document with just the dataflow root, so the first
            // edit creates the file.
            if (configFile.exists()) {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
            } else {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                document.appendChild(document.createElement(DataFlowSettingParser.ROOT));
            }
            edit.apply(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indented UTF-8 output; the serialized document replaces the file's previous content.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(configFile));
            return true;
        } catch (Exception e) {
            logger.warn("write " + configFile + " failed.", e);
            return false;
        }
    }

    /**
     * Returns the first section element under the root, appending an empty one when none exists.
     */
    private static Element section(Document document, String name) {
        Element root = document.getDocumentElement();
        Element section = DataFlowSettingParser.first(root, name);
        if (section == null) {
            section = document.createElement(name);
            root.appendChild(section);
        }
        return section;
    }

    private static void removeNamed(Element section, String childName, String name) {
        // children collects matches into a separate list, so removing them from the section inside
        // the loop does not disturb the iteration.
        for (Element child : DataFlowSettingParser.children(section, childName)) {
            if (StringUtils.equals(name, child.getAttribute("name"))) {
                section.removeChild(child);
            }
        }
    }
}
