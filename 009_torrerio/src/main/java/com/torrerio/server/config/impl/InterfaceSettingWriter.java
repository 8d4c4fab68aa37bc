/*
 * Writer that fills one interface node and, when a config object exists, appends it as a converted
 * config element.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

/**
 * 写接口节点：name、class 属性和 config 子节点，即 InterfaceSettingParser 所读的形式。
 */
public class InterfaceSettingWriter extends XMLNodeWriter<InterfaceSetting> {

    @Override
    public void write(Node node, InterfaceSetting setting) {
        if (node == null) {
            return;
        }
        clearNode(node);
        setAttribute(node, "name", setting.name);
        setAttribute(node, "alias", setting.alias);
        setAttribute(node, "class", setting.type);
        if (setting.config != null) {
            Node configNode = XMLTransformUtils.toNode(setting.config, new String[]{"config"}, new Class[]{setting.config.getClass()});
            // The converted node may belong to another document; adoptNode moves it into this one,
            // without which appendChild would throw a WRONG_DOCUMENT_ERR DOMException.
            configNode = node.getOwnerDocument().adoptNode(configNode);
            // Records the runtime class, e.g. a subclass name rather than the declared type.
            setAttribute(configNode, "class", setting.config.getClass().getName());
            node.appendChild(configNode);
        }
    }
}
