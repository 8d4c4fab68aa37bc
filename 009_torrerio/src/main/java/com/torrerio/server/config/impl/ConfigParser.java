/*
 * Base class for configuration parsers that read either a file or a stream into a DOM document and
 * then look up nodes by path from its root. Subclasses implement parse, load the document through
 * loadDocument and navigate with getNode. configName names the source in every error message.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ConfigParser {
	static ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
	final static LocLogger logger = LogUtil.getLocLogger(ConfigParser.class, resourceManager);
	private File configFile;
	protected String configName;
	private InputStream configStream;

	/**
	 * configFile must be non-null, since its absolute path becomes configName.
	 */
	public ConfigParser(File configFile) {
		this.configFile = configFile;
		this.configName = configFile.getAbsolutePath();
	}
	/**
	 * Leaves configFile null, so loadDocument() reads from the stream instead.
	 */
	public ConfigParser(InputStream configStream,String configName) {
		this.configStream = configStream;
		this.configName = configName;
	}

	public abstract void parse() throws InvalidConfigException;

	/**
	 * A given file takes precedence over the stream; the stream is read only when the argument is
	 * null.
	 */
	protected Document loadDocument(File configFile0) throws InvalidConfigException {
		Document document = null;

		if (configFile0 != null) {
			document = XMLTool.parse(configFile0);
			//尝试读取备份文件
			if (document == null) {
				File backupFile = new File(configFile0.getAbsolutePath() + ".bak");
				document = XMLTool.parse(backupFile);

				// When the backup parses, it is copied over the original file and deleted only if
				// the copy succeeded. A failed copy is logged at debug level and the backup file
				// is kept.
				if (document != null) {
					boolean copyOK = true;
					try {
						FileUtils.copyFile(backupFile, configFile0);
					} catch (IOException e) {
						logger.debug(e.getMessage(), e);
						copyOK = false;
					}
					if (copyOK) {
						FileUtils.deleteQuietly(backupFile);
					}
				}
			}

		}else if (configStream != null) {
			document = XMLTool.parse(configStream);			
		}

		// An unparseable source and a document without a root element both raise
		// InvalidConfigException naming configName.
		if (document == null) {
			throw new InvalidConfigException(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_XMLCONTENT_NOTVALID, this.configName));
		}
		if (document.getDocumentElement() == null) {
			throw new InvalidConfigException(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_DOCUMENTELEMENT_NULL, this.configName));
		}
		return document;
	}
	protected Document loadDocument() throws InvalidConfigException {
		return loadDocument(configFile);
	}

	protected LocLogger getLocLogger(){
		return logger;
	}

	protected static ResourceManager getMessage(){
		return resourceManager;
	}

	/**
	 * Walks down from the root one child name at a time. For example, getNode(doc, "a", "b")
	 * returns element b inside a. Any missing step returns null, and an empty path returns the
	 * root itself.
	 */
	protected Node getNode(Document document, String... pathNames) {
		Node parent = document.getDocumentElement();
		for (int i = 0; i < pathNames.length; i++) {
			Node targetNode = XMLTool.getChildNode(parent, pathNames[i]);
			if (targetNode == null) {
				return null;
			}
			parent = targetNode;
		}
		return parent;
	}
}
