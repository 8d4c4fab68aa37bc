/*
 * Writer that fills one component set node with the set's attributes and one child per component.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

import org.w3c.dom.Node;

/**
 * 写组件集合节点：name、interfaceNames、disabledInterfaceNames 属性，以及按名称引用各组件的 component 子节点。
 */
public class ComponentSettingSetWriter extends XMLNodeWriter<ComponentSettingSet> {

    @Override
    public void write(Node node, ComponentSettingSet set) {
        // Only the node is checked; set must not be null, since its fields are read right after.
        if (node == null) {
            return;
        }
        clearNode(node);
        setAttribute(node, "name", set.name);
        setAttribute(node, "alias", set.alias);
        setAttribute(node, "interfaceNames", set.interfaceNames);
        setAttribute(node, "disabledInterfaceNames", set.disabledInterfaceNames);
        if (set.settings != null) {
            for (ComponentSetting setting : set.settings) {
                // Null entries are skipped and leave no child; the rest keep list order.
                if (setting == null) {
                    continue;
                }
                Node ref = node.appendChild(node.getOwnerDocument().createElement("component"));
                setAttribute(ref, "name", setting.name);
                // String.valueOf writes the flag as "true" or "false".
                setAttribute(ref, "enabled", String.valueOf(setting.enabled));
            }
        }
    }
}
