/*
 * Serializes a DataSourceConnectionPoolInfo into an existing XML node. It clears the node's
 * children, then appends one text element per connection-pool field in a fixed order. When the
 * node is null, nothing is written.
 */
package com.torrerio.server.config.impl;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.w3c.dom.Node;

public class StructureddataStorageWriter extends XMLNodeWriter<DataSourceConnectionPoolInfo> {
    @Override
    public void write(Node node, DataSourceConnectionPoolInfo StructureddataStorageSetting) {
        if (node != null) {
            // Clearing first makes the written children replace, rather than add to, whatever the
            // node held.
            clearNode(node);
            appendElement(node, "driverClass", StructureddataStorageSetting.driverClass);
            // dbType is converted with toString(), so it must be non-null; the other fields are
            // passed on as they are.
            appendElement(node, "dbType", StructureddataStorageSetting.dbType.toString());
            appendElement(node, "jdbcUrl", StructureddataStorageSetting.jdbcUrl);
            appendElement(node, "username", StructureddataStorageSetting.username);
            // The password goes into the XML exactly as it is held in the object passed in.
            appendElement(node, "password", StructureddataStorageSetting.password);
            appendElement(node, "maxPoolSize", StructureddataStorageSetting.maxPoolSize);
            appendElement(node, "initialPoolSize", StructureddataStorageSetting.initialPoolSize);
            appendElement(node, "minPoolSize", StructureddataStorageSetting.minPoolSize);
            appendElement(node, "maxIdleTime", StructureddataStorageSetting.maxIdleTime);
            appendElement(node, "maxWait", StructureddataStorageSetting.maxWait);
        }

    }

    private void appendElement(Node node, String tag, String text) {
        // The element is created from the node's owner document so it can be appended to that
        // node.
        Node element = node.getOwnerDocument().createElement(tag);
        element.setTextContent(text);
        node.appendChild(element);
    }
}
