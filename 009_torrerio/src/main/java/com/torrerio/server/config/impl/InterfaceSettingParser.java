/*
 * Turns an XML setting node into an InterfaceSetting: its class and name attributes are copied,
 * and when a class is present, the node's config child is converted to an object of the type named
 * by that child's own class attribute. A null node yields null. A missing config child, a missing
 * class name or a class that fails to load leaves config null, and load failures are only logged.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InterfaceSettingParser {
    static ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
    private static LocLogger logger = LogUtil.getLocLogger(ConfigParser.class, resourceManager);

    public final InterfaceSetting parse(Node node) {
        return parseSetting(node);
    }

    private InterfaceSetting parseSetting(Node node) {
        if (null == node) {
            return null;
        }
        InterfaceSetting setting = new InterfaceSetting();
        Node configNode = null;
        NodeList nodes = node.getChildNodes();
        setting.type = XMLTool.getAttribute(node, "class");
        setting.name = XMLTool.getAttribute(node, "name");
        // If several config children exist, the last one wins.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tempNode = nodes.item(i);
            if ("config".equals(tempNode.getNodeName())) {
                configNode = tempNode;
            }
        }
        if (setting.type != null) {
            setting.config = parseConfig(configNode, setting.type);
        }
        return setting;
    }

    private Object parseConfig(Node configNode, String type) {
        if (null == configNode || null == type) {
            return null;
        }
        Object config = null;
        // The target type comes from the config element's class attribute, not from setting.type,
        // which only decides whether conversion happens.
        Class<?> clazz = loadClass(XMLTool.getAttribute(configNode, "class"));
        if (null != clazz) {
            config = XMLTransformUtils.fromNode(configNode, new String[]{"config"}, new Class<?>[]{clazz}, true);
        }
        return config;
    }

    private Class<?> loadClass(String className) {
        if (null == className || className.length() <= 0) {
            return null;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.warn(e.getMessage());
        } catch (NoClassDefFoundError e) {
            logger.warn(e.getMessage());
        }
        return clazz;
    }
}
