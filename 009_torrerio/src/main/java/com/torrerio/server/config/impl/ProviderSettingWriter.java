/*
 * Rebuilds a provider node from a ProviderSetting by emptying it and then writing the attributes.
 * The config object is serialized under a config element whose class attribute names the object's
 * runtime class.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * 写提供者节点：name、class、enabled、inner-providerNames 属性和 config 子节点，即 ProviderSettingParser 所读的形式。
 */
public class ProviderSettingWriter extends XMLNodeWriter<ProviderSetting> {

    @Override
    public void write(Node node, ProviderSetting setting) {
        if (node == null) {
            return;
        }
        clearNode(node);
        setAttribute(node, "name", setting.name);
        setAttribute(node, "alias", setting.alias);
        setAttribute(node, "class", setting.type);
        setAttribute(node, "enabled", String.valueOf(setting.enabled));
        if (setting.innerProviders != null) {
            // The inner names are joined with commas, so [a, b] becomes a,b; a null list leaves
            // the attribute out.
            setAttribute(node, "inner-providerNames", StringUtils.join(setting.innerProviders, ","));
        }
        if (setting.config != null) {
            Node configNode = XMLTransformUtils.toNode(setting.config, new String[]{"config"}, new Class[]{setting.config.getClass()});
            // The serialized node belongs to another document, and DOM requires adopting it into
            // this one before appendChild.
            configNode = node.getOwnerDocument().adoptNode(configNode);
            setAttribute(configNode, "class", setting.config.getClass().getName());
            node.appendChild(configNode);
        }
    }
}
