/*
 * Write-side XML node model: a named value with indexed children and attributes, where attributes
 * are themselves Nodes and the tree serialises itself to a stream.
 */
package com.torrerio.services;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 用于输出 XML 文档的节点：节点名、节点值、子节点和属性节点。由 XMLWriter 创建。
 */
public interface Node {

    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);

    Node getNode(int index);

    Node appendChild(Node node);

    void appendAttribute(Node node);

    Node getAttribute(int index);

    int getAttributeCount();

    int getNodeCount();

    /**
     * 将节点（及其子节点）以 XML 文本写入输出流。
     */
    void writeToStream(OutputStream stream) throws IOException;
}
