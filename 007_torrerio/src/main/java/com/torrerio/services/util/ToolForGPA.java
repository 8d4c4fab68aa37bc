/*
 * Takes the data directory from the fileManagerWorkDir element of iserver-system.xml in a given
 * config directory, hands it to Tool, and then keeps it in step with the file. setFilePath applies
 * the current value and starts a background thread that watches the directory for modifications.
 * The thread re-applies the value whenever the file changes and parses. stop clears the work
 * directory through Tool and interrupts that thread, so it relies on setFilePath having stored the
 * thread first.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从 iserver-system.xml 读取 fileManagerWorkDir 作为数据目录，并监视该文件的修改
 */
public class ToolForGPA {
	private static final ResourceManager resources = new ResourceManager("com.torrerio.services.commons");
	private static final LocLogger logger = LogUtil.getLocLogger(Tool.class, resources);
	public static final String NODE_NAME = "fileManagerWorkDir";
	public static final String FILE_NAME = "iserver-system.xml";
	/**
	 * Set by setFilePath; stop interrupts whichever thread it holds.
	 */
	public static Thread thread;

	public static String getDataDir() {
		return Tool.getDataDir();
	}

	public static String getDataDirPath(String subPath) {
		return Tool.getDataDirPath(subPath);
	}

	public static void setFilePath(String systemConfigPath) {
		Document doc = parseConfigFile(new File(systemConfigPath, FILE_NAME));
		applyWorkDirFromXml(doc);
		Runnable run = new updateXMLNodeValue(systemConfigPath);
		thread = new Thread(run);
		thread.start();
	}

	public static void stop() {
		Tool.destroyWorkDir();
		thread.interrupt();
	}

	/**
	 * Only direct element children of the first properties element are read. Names are trimmed
	 * before comparing, and if fileManagerWorkDir appears more than once, the last element's
	 * trimmed text wins. A missing properties element changes nothing.
	 */
	private static void applyWorkDirFromXml(Document doc) {
		String textContent;
		NodeList propertiesNodeList = doc.getElementsByTagName("properties");
		if (propertiesNodeList == null || propertiesNodeList.getLength() == 0) {
			return;
		}
		Node propertiesNode = propertiesNodeList.item(0);
		NodeList children = propertiesNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName();
				if (nodeName == null || nodeName.trim().length() == 0) {
					continue;
				}
				if (nodeName.trim().equals(NODE_NAME)) {
					textContent = node.getTextContent();
					if (textContent != null) {
						Tool.setDataDir(textContent.trim());
					}
				}
			}
		}
	}

	/**
	 * 将所给的文件解析成DOM结构.当解析异常时返回null
	 */
	private static Document parseConfigFile(File configFile) {
		Document doc = null;
		if (configFile != null) {
			doc = XMLTool.parse(configFile);
		}
		if (doc == null) {
			return null;
		}
		// A document without a root element is treated like a failed parse.
		if (doc.getDocumentElement() == null) {
			return null;
		}
		return doc;
	}

	private static class updateXMLNodeValue implements Runnable {
		private String systemConfigPath;

		public updateXMLNodeValue(String systemConfigPath) {
			this.systemConfigPath = systemConfigPath;
		}

		@Override
		public void run() {
			// Watch events report names relative to the watched directory, so the bare file name
			// is compared with each event's context, and changes to other files are ignored.
			Path xmlPath = Paths.get(FILE_NAME);
			Path dir = Paths.get(systemConfigPath);
			try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
				dir.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
				while (true) {
					// take blocks until an event arrives. An interrupt from stop ends it with
					// InterruptedException, which is logged as a warning and ends the thread.
					WatchKey poll = watchService.take();
					List<WatchEvent<?>> windowsWatchEvents = poll.pollEvents();
					for (WatchEvent<?> watchEvent : windowsWatchEvents) {
						if (xmlPath.equals(watchEvent.context())) {
							Document doc = parseConfigFile(new File(systemConfigPath, FILE_NAME));
							// A file that does not parse is skipped, and the previous data
							// directory stays in effect.
							if (doc == null) {
								continue;
							}
							applyWorkDirFromXml(doc);
						}
					}
					// reset must be called to receive further events. It returns false once the
					// directory can no longer be watched, which ends the loop.
					if (!poll.reset()) {
						break;
					}
				}
			} catch (IOException | InterruptedException e) {
				logger.warn("systemConfigPath is" + systemConfigPath + ",update fileManagerWorkDir failed" + e.getMessage());
			}
		}
	}
}
