/*
 * Reads one component element into a ComponentSetting. Plain attributes become the name, alias and
 * type, numeric and boolean attributes are converted with fixed defaults, and comma lists are
 * split. The first child named "config" is turned into an object of the class that child names.
 * ComponentSettingWriter writes the same attribute names back, so the two must change together.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentSettingParser extends NodeSettingParser<ComponentSetting> {
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	private static LocLogger logger = LogUtil.getLocLogger(ComponentSettingParser.class, resourceManager);

	public ComponentSettingParser() {
	}

	@Override
	public ComponentSetting parse(Node node) {
		ComponentSetting setting = new ComponentSetting();
		// A null node is rejected with IllegalArgumentException before any attribute is read.
		if (node == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}

		setting.name = XMLTool.getAttribute(node, "name");
		setting.alias = XMLTool.getAttribute(node, "alias");
		setting.type = XMLTool.getAttribute(node, "class");

		String value = XMLTool.getAttribute(node, "instanceCount");
		// Missing, empty or non-digit values give 0. isNumeric accepts digits only, so " 3 "
		// becomes 3 but "-1" or "2.5" becomes 0. A digit string beyond int range makes
		// Integer.valueOf throw NumberFormatException.
		if (StringUtils.isEmpty(value) || !StringUtils.isNumeric(value.trim())) {
			setting.instanceCount = 0;
		} else {
			setting.instanceCount = Integer.valueOf(value.trim());
		}
		value = XMLTool.getAttribute(node, "initPriority");
		if (StringUtils.isEmpty(value) || !StringUtils.isNumeric(value.trim())) {
			setting.initPriority = 0;
		} else {
			setting.initPriority = Integer.valueOf(value.trim());
		}

		value = XMLTool.getAttribute(node, "enabled");
		// Only "true" in any letter case, with surrounding spaces allowed, enables the component;
		// a missing attribute or any other text leaves it disabled.
		if (value != null && value.trim().equalsIgnoreCase("true")) {
			setting.enabled = true;
		} else {
			setting.enabled = false;
		}

		value = XMLTool.getAttribute(node, "initOnCreate");
		if (value != null && value.trim().equalsIgnoreCase("true")) {
			setting.initOnCreate = true;
		} else {
			setting.initOnCreate = false;
		}

		setting.providers = trimSplitedString(XMLTool.getAttribute(node, "providers"), ",");
		setting.interfaceNames = trimSplitedString(XMLTool.getAttribute(node, "interfaceNames"), ",");
		setting.disabledInterfaceNames = trimSplitedString(XMLTool.getAttribute(node, "disabledInterfaceNames"), ",");

		Node configNode = null;
		NodeList childNodes = node.getChildNodes();
		// Only the first child named "config" is used and later ones are ignored. Without one,
		// setting.config stays null.
		for (int i = 0; childNodes != null && i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if ("config".equals(childNode.getNodeName())) {
				configNode = childNode;
				break;
			}
		}
		if (configNode != null) {
			setting.config = parseConfig(setting.name, configNode);
		}
		return setting;
	}

	/**
	 * Returns null after a warning when the config node has no class attribute, and also returns
	 * null when that class cannot be loaded. Otherwise XMLTransformUtils maps the "config" element
	 * onto an instance of the loaded class.
	 */
	private Object parseConfig(String componentName, Node configNode) {
		Object result = null;
		String classValue = XMLTool.getAttribute(configNode, "class");
		if (classValue == null) {
			logger.warn(resourceManager.getMessage(ServerConfigResource.GETNODE_CLASSPROPERTYISNULL, componentName));
		} else {
			Class<?> clazz = loadClass(classValue);
			if (clazz != null) {
				result = XMLTransformUtils.fromNode(configNode, new String[] { "config" }, new Class[] { clazz }, true);
			}
		}
		return result;
	}

	/**
	 * A null or empty name returns null without a warning. An unknown class name logs the
	 * exception message and also returns null.
	 */
	private Class loadClass(String typeName) {
		Class result = null;
		if (typeName != null && typeName.length() > 0) {
			try {
				result = Class.forName(typeName);
			} catch (ClassNotFoundException e) {
				logger.warn(e.getMessage());
			}
		}
		return result;
	}
}
