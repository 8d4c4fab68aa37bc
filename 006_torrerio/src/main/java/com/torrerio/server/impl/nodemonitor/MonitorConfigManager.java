/*
 * Holds the monitor receiver, sender and data-storage settings taken from a Config. It loads the
 * RabbitMQ connection settings from a properties file under the server config directory on first
 * use, and writes them back with the password encrypted. Every update is announced through one
 * event delegate, to which addMonitorManagerListener attaches listeners. Storage updates first
 * fetch a server token where the setting type needs one. They then either announce removal of the
 * current setting, when the storage XML file already exists, or create that file with an empty
 * root. Finally they announce the new setting.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 监控相关配置的获取与更新
 */
public class MonitorConfigManager {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorConfigManager.class, resourceManager);
	/**
	 * Never null after construction, because the constructor substitutes a default-constructed
	 * object when Config supplies none; the same holds for senderConfig and dataStorageSetting.
	 */
	private MonitorReceiverConfig receiverConfig = null;
	private MonitorSenderConfig senderConfig = null;
	private DataStorageSetting dataStorageSetting = null;
	/**
	 * Lazily filled cache that stays null until getRabbitMQConfig reads the properties file
	 * successfully or updateRabbitMQConfig stores a copy.
	 */
	private RabbitMQConfig rabbitMQConfig = null;
	/**
	 * Both paths are appended directly to Tool.getConfigPath(), so they are relative to the server
	 * config directory and start with their own separator.
	 */
	private String rabbitMQConfigPath = "/config/rabbitmq.properties";
	private String storageConfigPath = "/iportal-storage.xml";
	private static final String TOKEN_SERVER_URL = "http://www.datastore-token.example:8090/fordatastore";
	private static final String PASSWORD_KEY = "password";
	/**
	 * Event delegate from SimpleEventHelper; addMonitorManagerListener attaches listeners to it,
	 * and every on...() notification in this class is made through it.
	 */
	private MonitorManagerListener listener = null;

	public MonitorConfigManager(Config config) {
		this.listener = SimpleEventHelper.createDelegate(MonitorManagerListener.class);
		this.receiverConfig = config.getMonitorReceiverConfig();
		if(receiverConfig == null) {
			receiverConfig = new MonitorReceiverConfig();
		}
		this.senderConfig = config.getMonitorSenderConfig();
		if(senderConfig == null) {
			senderConfig = new MonitorSenderConfig();
		}
		this.dataStorageSetting = config.getDataStorageSetting();
		if(dataStorageSetting == null) {
			dataStorageSetting = new DataStorageSetting();
		}
	}

	public void addMonitorManagerListener(MonitorManagerListener listener) {
		SimpleEventHelper.addListener(this.listener, listener);
	}

	/**
	 * Returns the cached object when present, otherwise parses the properties file and caches the
	 * result. If the file is missing or unreadable, a warning is logged and null is returned, and
	 * because nothing was cached the next call tries the file again.
	 */
	public RabbitMQConfig getRabbitMQConfig() {
		if (rabbitMQConfig != null) {
			return rabbitMQConfig;
		}
		FileInputStream is = null;
		try {
			String serverConfigPath = Tool.getConfigPath();
			String configPath = serverConfigPath + rabbitMQConfigPath;
			File file = new File(configPath);
			String path = file.getCanonicalPath();
			is = new FileInputStream(path);
			Properties props = new Properties();
			props.load(is);

			rabbitMQConfig = new RabbitMQConfig();
			// Defaults apply key by key: a file with only username and password yields host
			// localhost, port 5672 and virtual host "/", while username has no default and may
			// come back null.
			rabbitMQConfig.host = props.getProperty("host", "localhost");
			rabbitMQConfig.port = Integer.valueOf(props.getProperty("port", "5672"));
			rabbitMQConfig.userName = props.getProperty("username");

			//配置文件中的密码有可能是未加密的密码，解密失败时使用原值
			String dp = DESUtil.decryptString(props.getProperty(MonitorConfigManager.PASSWORD_KEY));
			// updateRabbitMQConfig always writes the encrypted form, so this branch accepts files
			// written by this class as well as hand-edited ones.
			if (StringUtils.isNotBlank(dp)) {
				rabbitMQConfig.password = dp;
			}else{
				rabbitMQConfig.password = props.getProperty(MonitorConfigManager.PASSWORD_KEY);
			}

			rabbitMQConfig.virtualHost = props.getProperty("virtualHost", "/");
		} catch (FileNotFoundException e) {//不存在配置文件
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_CONFIG_FILE_NOT_FOUND), e);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_LOADCONFIG_EXCEPTION), e);
		} finally {
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
		}
		return rabbitMQConfig;
	}

	public MonitorReceiverConfig getMonitorReceiverConfig() {
		return receiverConfig;
	}

	public MonitorSenderConfig getMonitorSenderConfig() {
		return senderConfig;
	}

	/**
	 * A null or equal (by equals) config changes nothing and fires no event, so listeners hear
	 * only of real changes. Otherwise a new object built by the copy constructor is stored, and
	 * listeners receive the caller's object.
	 */
	public void updateMonitorReceiverConfig(MonitorReceiverConfig newReceiverConfig) {
		if (newReceiverConfig == null || newReceiverConfig.equals(this.receiverConfig)) {
			logger.debug("Monitorconfigmanager.updateMonitorReceiverConfig.newConfig.null or equalTo oldReceiverConfig");
			return;
		}
		this.receiverConfig = new MonitorReceiverConfig(newReceiverConfig);
		this.listener.onMonitorReceiverUpdated(newReceiverConfig);
	}


	/**
	 * Same rule as for the receiver config: null or equal input is ignored, otherwise a copy is
	 * stored and the caller's object is sent to listeners.
	 */
	public void updateMonitorSender(MonitorSenderConfig newSenderConfig) {
		if (newSenderConfig == null || newSenderConfig.equals(this.senderConfig)) {
			logger.debug("Monitorconfigmanager.updateMonitorSender.newSenderConfig.null or equalTo oldSenderConfig");
			return;
		}
		this.senderConfig = new MonitorSenderConfig(newSenderConfig);
		this.listener.onMonitorSenderUpdated(newSenderConfig);
	}

	/**
	 * Caches a copy and rewrites the properties file with all five keys, the password encrypted so
	 * getRabbitMQConfig can read it back. The finally block notifies listeners even when writing
	 * fails; the write error is only logged.
	 */
	public void updateRabbitMQConfig(RabbitMQConfig rabbitMQConfig) {
		this.rabbitMQConfig = rabbitMQConfig.copy();

		FileOutputStream fos = null;
		//存到properties文件中
		try {
			Properties props = new Properties();
			// host, userName, password and virtualHost must be non-null, since Properties, being a
			// Hashtable, rejects null values.
			props.put("host", this.rabbitMQConfig.host);
			props.put("port", String.valueOf(this.rabbitMQConfig.port));
			props.put("username", this.rabbitMQConfig.userName);

			String ep = DESUtil.encryptString(this.rabbitMQConfig.password);
			props.put(MonitorConfigManager.PASSWORD_KEY, ep);

			props.put("virtualHost", this.rabbitMQConfig.virtualHost);
			String serverConfigPath = Tool.getConfigPath();
			String configPath = serverConfigPath + rabbitMQConfigPath;
			File file = new File(configPath);
			String path = file.getCanonicalPath();
			// Opening with FileOutputStream truncates the file, so any key not written here is
			// dropped from it.
			fos = new FileOutputStream(path);
			props.store(fos, null);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION), e);
		}finally {
			IOUtils.closeQuietly(fos);
			this.listener.onRabbitMQConfigUpdated(rabbitMQConfig);
		}
	}

	public DataStorageSetting getDataStorageSetting() {
		return dataStorageSetting;
	}


	/**
	 * The setting and its fileClass must be non-null. Only DATASTORE settings get a fresh
	 * serverToken from MonitorManagerUtils.getToken, built from the address and server
	 * credentials. The caller's object is modified in place and stored as given, without a copy.
	 */
	public void updateDataStorageConfig(DataStorageSetting dataStorageSetting) {

		if(dataStorageSetting.fileClass.equals(DataStorageSetting.FileType.DATASTORE)) {
			dataStorageSetting.serverToken = MonitorManagerUtils.getToken(dataStorageSetting.address, dataStorageSetting.serverAccount, dataStorageSetting.serverPassword, 5256000L, MonitorConfigManager.TOKEN_SERVER_URL);
		}
		this.dataStorageSetting = dataStorageSetting;
		String serverConfigPath = Tool.getConfigPath();
		String configPath = serverConfigPath + storageConfigPath;
		try{
			File file = new File(configPath);
            if (file.exists()) {//存在文件时，先通知移除原有配置
                this.listener.onDataStorageRemoved();
            }else{
			   // A newly created file holds only an empty application root, so there is no earlier
			   // setting whose removal must be announced.
			   this.createStorageFile(configPath);
			}
		}finally{
			// In finally, so the added event fires even if a removal listener throws.
			this.listener.onDataStorageAdded(dataStorageSetting);
		}
	}

    /**
     * 更新关系型存储配置
     */
    public void updateRelationshipStorageSetting(IportalRSStorageSetting storageSetting) {
    	// Settings that support cloud native keep whatever serverToken they already carry.
    	if(!storageSetting.supportCloudNative){//支持云原生时不需要serverToken
    		storageSetting.serverToken = MonitorManagerUtils.getToken(storageSetting.address, storageSetting.serverAccount, storageSetting.serverPassword, 5256000L, MonitorConfigManager.TOKEN_SERVER_URL);
    	}
		String serverConfigPath = Tool.getConfigPath();
		String configPath = serverConfigPath + this.storageConfigPath;
	    File file = new File(configPath);
        if (file.exists()) {//存在文件时，先通知移除原有配置
            // Unlike updateDataStorageConfig there is no finally here, so an exception from this
            // removal listener skips the added event below.
            this.listener.onRelationshipStorageRemoved();
        }else{
		   this.createStorageFile(configPath);
		}
		this.listener.onRelationshipStorageAdded(storageSetting);
    }
	/**
	 * Only notifies listeners; the storage file is not touched here.
	 */
	public void deleteRelationshipStorageSetting(){
		this.listener.onRelationshipStorageRemoved();
	}
	
	public void deleteTileStorageSetting(){
		this.listener.onTileStorageRemoved();
	}
	
	public void updateTileStorageSetting(IportalTileStorageSetting storageSetting){
		// Tile storage always fetches a new token, with no type or cloud-native check.
		storageSetting.serverToken = MonitorManagerUtils.getToken(storageSetting.address, storageSetting.serverAccount, storageSetting.serverPassword, 5256000L, MonitorConfigManager.TOKEN_SERVER_URL);
		String serverConfigPath = Tool.getConfigPath();
		String configPath = serverConfigPath + this.storageConfigPath;
	    File file = new File(configPath);
        if (file.exists()) {//存在文件时，先通知移除原有配置
            this.listener.onTileStorageRemoved();
        }else{
		   this.createStorageFile(configPath);
		}
		this.listener.onTileStorageAdded(storageSetting);
	}
	
	/**
	 * 创建只含根节点的存储配置文件
	 */
	private void createStorageFile(String path) {
		try{
			// 创建 document
			Document document = XMLTool.newDocument();
			Element rootElement = document.createElement("application");
			document.appendChild(rootElement);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// These settings are made on the factory before newTransformer so that the transformer
			// created from it carries them.
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, StringUtils.EMPTY);
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, StringUtils.EMPTY);
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = transformerFactory.newTransformer();
			//设置输出的格式
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(document);
			// try-with-resources closes the file stream once the transform returns or throws.
			try (OutputStream fout = new FileOutputStream(path)) {
				PrintWriter pw = new PrintWriter(fout);
				StreamResult result = new StreamResult(pw);

				// 正式转换
				transformer.transform(source, result);
			}
		}catch (IOException e) {
			logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION), e);
		} catch (ParserConfigurationException e) {
			logger.warn("Construct document builder error", e);
		} catch (TransformerConfigurationException e) {
			logger.warn("Create Transformer error", e);
		} catch (TransformerException e) {
			logger.warn("Transformer XML file error", e);
		}
	}

}
