/*
 * Rebuilds a provider-set node from a ProviderSettingSet. The node is emptied first, then gets
 * name and alias attributes and one provider child per non-null setting, the form
 * ServiceConfigParser reads back.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import org.w3c.dom.Node;

/**
 * 写提供者集合节点：name 属性，以及按名称引用各提供者的 provider 子节点。
 */
public class ProviderSettingSetWriter extends XMLNodeWriter<ProviderSettingSet> {

    @Override
    public void write(Node node, ProviderSettingSet set) {
        if (node == null) {
            return;
        }
        // Clearing first drops anything left from an earlier write, so a null name or alias just
        // leaves that attribute out.
        clearNode(node);
        setAttribute(node, "name", set.name);
        setAttribute(node, "alias", set.alias);
        if (set.settings != null) {
            for (ProviderSetting setting : set.settings) {
                if (setting == null) {
                    continue;
                }
                // A reference carries only the name and enabled flag, written as true or false,
                // not the provider's class or config.
                Node ref = node.appendChild(node.getOwnerDocument().createElement("provider"));
                setAttribute(ref, "name", setting.name);
                setAttribute(ref, "enabled", String.valueOf(setting.enabled));
            }
        }
    }
}
