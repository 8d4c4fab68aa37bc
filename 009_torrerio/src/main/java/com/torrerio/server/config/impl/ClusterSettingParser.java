/*
 * Builds a ClusterSetting from the child elements of one configuration node, matching each element
 * by its exact, case-sensitive name and copying its text into the matching field. Boolean fields
 * become true only for the text "true" in any letter case, integer fields are parsed from trimmed
 * text, and string fields take the text as returned. Child nodes that are not elements, and
 * elements with any other name, are ignored.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusterSettingParser {

	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	private static LocLogger logger = LogUtil.getLocLogger(ClusterSettingParser.class, resourceManager);

	/**
	 * Throws IllegalArgumentException for a null node. When an element name repeats, the later
	 * element overwrites the value set by the earlier one.
	 */
	public ClusterSetting parse(Node configNode) {
		if (configNode == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}

		ClusterSetting result = new ClusterSetting();
		NodeList list = configNode.getChildNodes();
		if (list != null) {
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				// Skips text, whitespace and comment nodes between elements, so indentation in the
				// XML has no effect.
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				if (node.getNodeName().equals("enabled")) {
					// Any text other than "true" in any letter case, including empty text, sets
					// false once the element is present.
					result.enabled = "true".equalsIgnoreCase(XMLTool.getNodeText(node));
				} else if (node.getNodeName().equals("address")) {
					result.address = XMLTool.getNodeText(node);
				} else if (node.getNodeName().equals("useLocalCluster")) {
					result.useLocalCluster = "true".equalsIgnoreCase(XMLTool.getNodeText(node));
				} else if (node.getNodeName().equals("token")) {
					result.token = XMLTool.getNodeText(node);
				} else if (node.getNodeName().equals("connectTimeout")) {
					String text = XMLTool.getNodeText(node);
					// Empty text leaves connectTimeout at the value ClusterSetting starts with.
					// Text such as " 5000 " is trimmed and stored as 5000, while "5s" only logs a
					// warning and also leaves the field unchanged.
					if (!StringUtils.isEmpty(text)) {
						try {
							result.connectTimeout = Integer.parseInt(text.trim());
						} catch (NumberFormatException e) {
							logger.warn(resourceManager.getMessage(ServerConfigResource.CLUSTERSETTINGPARSER_GETCLUSTERSETTING_CONNECTTIMEOUT_NOTVALID, text));
						}
					}
				}else if (node.getNodeName().equals("readTimeout")) {
					String text = XMLTool.getNodeText(node);
					// Same handling as connectTimeout: empty text is skipped, and text that is not
					// an integer is logged and ignored.
					if (!StringUtils.isEmpty(text)) {
						try {
							result.readTimeout = Integer.parseInt(text.trim());
						} catch (NumberFormatException e) {
							logger.warn(resourceManager.getMessage(ServerConfigResource.READ_DATA_TIMEOUT, text));
						}
					}
				} else if (node.getNodeName().equals("dataSyncInterval")) {
					String text = XMLTool.getNodeText(node);
					// Same handling again: an unparseable interval only produces a warning and the
					// earlier value stays.
					if (!StringUtils.isEmpty(text)) {
						try {
							result.dataSyncInterval = Integer.parseInt(text.trim());
						} catch (NumberFormatException e) {
							logger.warn(resourceManager.getMessage(ServerConfigResource.TIME_ILLEGAL, text));
						}
					}
				} else if (node.getNodeName().equals("includeFormats")) {
					// Format lists are stored as raw text; no splitting or trimming happens here.
					result.includeFormats = XMLTool.getNodeText(node);
				} else if (node.getNodeName().equals("excludeFormats")) {
					result.excludeFormats = XMLTool.getNodeText(node);
				} else if (node.getNodeName().equals("localAddress")) {
					result.localAddress = XMLTool.getNodeText(node);
				}
			}
		}
		return result;
	}
}
