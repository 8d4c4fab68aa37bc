/*
 * Writes a ComponentSetting back into an existing XML element, using the attribute names
 * ComponentSettingParser reads, so a written node can be parsed again into an equivalent setting.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class ComponentSettingWriter extends XMLNodeWriter<ComponentSetting> {

	public ComponentSettingWriter() {

	}

	@Override
	public void write(Node node, ComponentSetting setting) {
		// A null node is ignored. The setting itself must be non-null because its fields are read
		// unconditionally.
		if (node == null) {
			return;
		}
		// Clearing first keeps attributes and children from an earlier write from mixing with the
		// new values.
		clearNode(node);
		setAttribute(node, "name", setting.name);
		setAttribute(node, "alias", setting.alias);
		setAttribute(node, "class", setting.type);
		setAttribute(node, "enabled", String.valueOf(setting.enabled));
		setAttribute(node, "instanceCount", String.valueOf(setting.instanceCount));
		setAttribute(node, "initPriority", String.valueOf(setting.initPriority));
		setAttribute(node, "providers", setting.providers);
		setAttribute(node, "interfaceNames", setting.interfaceNames);
		setAttribute(node, "disabledInterfaceNames", setting.disabledInterfaceNames);
		setAttribute(node, "initOnCreate", String.valueOf(setting.initOnCreate));
		if (setting.config != null) {
			// The config object becomes a separate "config" element tagged with its own class
			// name, which the parser needs in order to load that class again.
			Node configNode = XMLTransformUtils.toNode(setting.config, new String[] { "config" }, new Class[] { setting.config.getClass() });
			// serializes the node; the returned text is not used
			XMLTransformUtils.toString(configNode);
			// The new element belongs to another DOM document, and DOM rejects appending a node
			// from a different document, so it is adopted into the target node's document first.
			configNode = node.getOwnerDocument().adoptNode(configNode);
			setAttribute(configNode, "class", setting.config.getClass().getName());
			node.appendChild(configNode);
		}
	}

}
