/*
 * Writer that fills one instance node from an InstanceInfo: plain attributes first, then
 * authorization details when an authorize setting is present.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InstanceInfo;

import org.w3c.dom.Node;

/**
 * 写服务实例节点，即 InstanceInfoReader 所读的形式：id、name、component 或 componentSet、interface、enabled、
 * authorizeType 属性，以及 permissions/permission 子节点。
 */
public class InstanceInfoWriter extends XMLNodeWriter<InstanceInfo> {

    @Override
    public void write(Node node, InstanceInfo info) {
        // Only the node is checked; info must not be null, as its fields are read next.
        if (node == null) {
            return;
        }
        clearNode(node);
        setAttribute(node, "id", info.id);
        setAttribute(node, "name", info.name);
        setAttribute(node, "component", info.componentName);
        setAttribute(node, "componentSet", info.componentSetName);
        setAttribute(node, "interface", info.interfaceName);
        setAttribute(node, "enabled", String.valueOf(info.enabled));
        if (info.authorizeSetting != null) {
            // authorizeType is written only when a type is set, as the enum constant's name.
            if (info.authorizeSetting.type != null) {
                setAttribute(node, "authorizeType", info.authorizeSetting.type.name());
            }
            // The permissions element appears only with at least one role; each role becomes one
            // permission child holding it as text, in array order, so roles {admin, user} give two
            // children.
            if (info.authorizeSetting.permittedRoles != null && info.authorizeSetting.permittedRoles.length > 0) {
                Node permissions = node.appendChild(node.getOwnerDocument().createElement("permissions"));
                for (String role : info.authorizeSetting.permittedRoles) {
                    permissions.appendChild(node.getOwnerDocument().createElement("permission")).setTextContent(role);
                }
            }
        }
    }
}
