/*
 * Rewrites a settings node from an IportalRSStorageSetting: existing children are cleared, then
 * five text elements are appended, with the server password stored encrypted by
 * DESUtil.encryptString. A null node leaves nothing written.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.services.util.DESUtil;

import org.w3c.dom.Node;

public class IportalRelationshipStorageSettingWriter extends XMLNodeWriter<IportalRSStorageSetting> {


    @Override
    public void write(Node node, IportalRSStorageSetting value) {
        if (node != null) {
            clearNode(node);
            appendElement(node, "address", value.address);
            appendElement(node, "supportCloudNative", String.valueOf(value.supportCloudNative));
            appendElement(node, "serverAccount", value.serverAccount);
            appendElement(node, "serverPassword", DESUtil.encryptString(value.serverPassword));
            appendElement(node, "serverToken", value.serverToken);
        }
    }

    private void appendElement(Node node, String name, String value) {
        // Created from the node's owning document so appendChild accepts it; a null value leaves
        // the element empty.
        Node instanceNameNode = node.getOwnerDocument().createElement(name);
        instanceNameNode.setTextContent(value);
        node.appendChild(instanceNameNode);
    }
}
