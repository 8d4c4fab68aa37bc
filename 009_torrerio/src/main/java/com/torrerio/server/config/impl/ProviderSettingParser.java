/*
 * Turns provider XML into ProviderSetting objects, either from a file path or from a DOM node.
 * Both paths go through parseSetting, which reads the name, class, inner-providerNames and enabled
 * attributes and then the config child. The config child is mapped by XMLTransformUtils onto the
 * class named in its own class attribute, which is loaded by name at run time. A class that cannot
 * be found is logged and leaves config null.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProviderSettingParser extends NodeSettingParser<ProviderSetting> {

	/**
	 * 服务配置资源
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"resource/serverConfig");

	/**
	 * 日志记录类
	 */
	private static LocLogger logger = LogUtil.getLocLogger(
			ProviderSettingParser.class, resourceManager);

	public final ProviderSetting parse(String path) {
		File file = new File(path);
		// A missing file gives null rather than an error.
		if(!file.exists()){
			return null;
		}
		// 将xml转换成xmlDocument对象
		Document document = XMLTool.parse(file);
		Node node = document.getDocumentElement();
		ProviderSetting setting = parseSetting(node);
		if (null != setting) {
			// The file name up to its first dot replaces the name attribute, e.g.
			// china.provider.xml gives china.
			setting.name = file.getName().substring(0,
					file.getName().indexOf("."));
		}
		return setting;
	}

	@Override
	public final ProviderSetting parse(Node node) {
		return parseSetting(node);
	}

	/**
	 * 解析
	 * @param node
	 * @return
	 */
	private ProviderSetting parseSetting(Node node) {
		if (null != node) {
			ProviderSetting setting = new ProviderSetting();
			NodeList list = node.getChildNodes();
			Node configNode = null;
			setting.name = XMLTool.getAttribute(node, "name");
			setting.type = XMLTool.getAttribute(node, "class");
			String inner = XMLTool.getAttribute(node, "inner-providerNames");
			setting.innerProviders = stringSplit(inner, ",");
			// Only the text true, in any case and with surrounding spaces, turns the provider on;
			// a missing attribute means disabled.
			String enabledStr = XMLTool.getAttribute(node, "enabled");
			if (enabledStr != null &&
					enabledStr.trim()
							.equalsIgnoreCase("true")) {
				setting.enabled = true;
			} else {
				setting.enabled = false;
			}
			// If several config children exist, the last one wins.
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				if ("config".equals(n.getNodeName())) {
					configNode = n;
				}
			}
			// Without a class attribute on the provider no config is parsed, even if a config
			// child exists.
			if (setting.type != null) {
				setting.config = parseConfig(configNode, setting.type);
			}
			return setting;
		}
		return null;
	}

	/**
	 * 解析
	 * @param node
	 * @param type
	 * @return
	 */
	private Object parseConfig(Node node, String type) {
		if (node == null || type == null) {
			return null;
		}
		Object config = null;
		String className = XMLTool.getAttribute(node, "class");
		// The config class comes from the config element's own class attribute; the provider type
		// passed in is only checked for null.
		if (className == null) {
			String name = XMLTool.getAttribute(node, "name");
			logger.warn(resourceManager.getMessage(
					ServerConfigResource.GETNODE_CLASSPROPERTYISNULL, new Object[] { name }));
			return config;
		}
		Class configClass = loadClass(className);
		// 加载配置节点下的值
		if (configClass != null) {
			config = XMLTransformUtils.fromNode(node, new String[] { "config" },
					new Class[] { configClass }, true);
		}
		return config;
	}

	/**
	 * 加载类
	 * @param type
	 * @return
	 */
	private Class loadClass(String type) {

		if(type ==null || type.length()<=0){
			return null;
		}
		Class configClass = null;

		try {
			configClass = Class.forName(type);
		} catch (ClassNotFoundException e) {
			logger.warn(e.getMessage());
			configClass = null;
		} catch (NoClassDefFoundError e) {
			logger.warn(e.getMessage());
			configClass = null;
		}
		return configClass;
	}
}
