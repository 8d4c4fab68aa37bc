package com.torrerio.server.config.impl;

import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 把一个设置对象写入配置文件中的一个节点。
 */
public abstract class XMLNodeWriter<T> {

    public abstract void write(Node node, T value);

    /** Sets the attribute; a null value removes it. */
    protected void setAttribute(Node node, String name, String value) {
        Element element = (Element) node;
        if (value == null) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }

    /** Removes all attributes and children of the node. */
    protected void clearNode(Node node) {
        if (node == null) {
            return;
        }
        while (node.getFirstChild() != null) {
            node.removeChild(node.getFirstChild());
        }
        NamedNodeMap attributes = node.getAttributes();
        while (attributes != null && attributes.getLength() > 0) {
            ((Element) node).removeAttribute(attributes.item(0).getNodeName());
        }
    }

    /**
     * Replaces the node's content with the value serialized field by field under the node's own
     * element name (the form XMLTransformUtils.fromNode reads back).
     */
    protected void writeFields(Node node, Object value, Class<?> type) {
        clearNode(node);
        if (value == null) {
            return;
        }
        Node source = XMLTransformUtils.toNode(value, new String[]{node.getNodeName()}, new Class[]{type});
        if (source == null) {
            return;
        }
        NamedNodeMap attributes = source.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            setAttribute(node, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
            node.appendChild(node.getOwnerDocument().importNode(child, true));
        }
    }
}
