/*
 * Holds the process-wide state of the PostgreSQL/PostGIS store behind structured data, together
 * with the settings file that describes it. Connection settings are read from and written to
 * iportal-structureddata.xml in the server config directory. resetStorage turns a settings object
 * into a database context registered as "structureddata_storage_context", checks PostGIS and the
 * data_metainfo table, and keeps the structureddataComponent bean. checkPostgisConnect and the
 * read-only user methods go through that component, so they depend on resetStorage having
 * succeeded first. postgisConnected and the PostGIS major version are set as side effects of these
 * steps.
 */
package com.torrerio.iportal.structureddata.storage;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.dao.StructureddataDao;
import com.torrerio.iportal.structureddata.resource.StructureddataResource;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.server.config.impl.StructureddataStorageParser;
import com.torrerio.server.config.impl.StructureddataStorageWriter;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DataAccessResourceFailureException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StorageManager {
	private final static ResourceManager commonsResourceManager = new ResourceManager("com.torrerio.services.commons");
	/**
	 * Resolves StructureddataResource keys to localized text for the exceptions thrown below.
	 */
	TypedResourceManager<StructureddataResource> resourceManager = new TypedResourceManager(StructureddataResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(Tool.class, commonsResourceManager);
	private static final String configFileName = "iportal-structureddata.xml";
	private static final String databaseContextConfigLocation = "com/torrerio/iportal/structureddata/database/DatabaseContext.xml";
	private static final String mapperLocations = "classpath*:com/torrerio/iportal/structureddata/database/**/*Mapper.xml";
	/**
	 * Created eagerly. setInstance swaps the shared instance, but code that already holds the old
	 * one, such as the handler's field, keeps using it.
	 */
	private static StorageManager instance = new StorageManager();
	/**
	 * A shared secure source for the random part of read-only user passwords.
	 */
	private static final SecureRandom passwordRandom = new SecureRandom();
	/**
	 * Set by resetStorage and checkPostgisConnect. StructureddataHandler reads it to decide
	 * whether structured-data requests are forwarded.
	 */
	private boolean postgisConnected = false;
	private StructureddataComponent structureddataComponent;
	private boolean analytisServiceStarted = false;

	private String postgisVersion = null;
	/**
	 * Stays 0 until initStructureddataStorageDB parses a numeric major version from the PostGIS
	 * version string.
	 */
	private int postgisMajorVersion = 0;
	/**
	 * 分析服务启动标志
	 */
	public boolean isAnalytisServiceStarted() {
		return analytisServiceStarted;
	}

	public void setAnalytisServiceStarted(boolean analytisServiceStarted) {
		this.analytisServiceStarted = analytisServiceStarted;
	}

	public static void setInstance(StorageManager instance) {
		StorageManager.instance = instance;
	}

	public static StorageManager getInstance() {
		return instance;
	}

	public boolean getIsPostgisConnected() {
		return this.postgisConnected;
	}

	public boolean checkPostgisConnect() {
		// Reports false without a database call while no component is held, which is the case
		// before resetStorage has completed.
		this.postgisConnected = this.structureddataComponent != null && this.structureddataComponent.checkPostgisConnect();
		return postgisConnected;
	}

	public int getPostgisMajorVersion() {
		return postgisMajorVersion;
	}

	public void resetStorage(DataSourceConnectionPoolInfo storageInfo) {
		try {
			// Connectivity is tested before any context is built, so an unreachable server fails
			// fast with IllegalStateException.
			if (!Tool.isPostgresqlConnectOK(storageInfo)) {
				postgisConnected = false;
				throw new IllegalStateException(
						"can not connect to postgresql, and you can not use Structureddata REST API.");
			}

			// Set before the context is built; the catch below clears it again if any later step
			// throws.
			postgisConnected = true;
			DatabaseContextContainer dbContext = DatabaseContextContainer.getInstance();
			DatabaseContext dbContext1 = new DatabaseContext();
			dbContext1.setDataSourceConnectionPoolInfo(storageInfo);
			dbContext1.setCustomSpringConfigLocations(new String[] { databaseContextConfigLocation });
			dbContext1.setMybatisMapperLocations(mapperLocations);
			dbContext1.initContext();
			// Any previous context under the same key is destroyed first, so repeated resets keep
			// one registered context and release the old one.
			dbContext.destroyAndRemove("structureddata_storage_context");
			dbContext.put("structureddata_storage_context", dbContext1);

			ClassPathXmlApplicationContext beanFactory = dbContext.get("structureddata_storage_context").getBeanFactory();
			// The bean factory is refreshed before beans are read. initStructureddataStorageDB
			// looks up its DAO through the container, so the put above must come first.
			beanFactory.refresh();

			initStructureddataStorageDB();

			// Fetched last, so structureddataComponent keeps its earlier value when the PostGIS or
			// table checks throw.
			structureddataComponent = (StructureddataComponent) beanFactory.getBean("structureddataComponent");
		} catch (Exception e) {
			postgisConnected = false;
			logger.info(e.getMessage());
			// The failure is logged at info level and rethrown; StructureddataHandler.init catches
			// it.
			throw e;
		}

	}

	/**
	 * Removes only the storage context; postgisConnected and structureddataComponent keep their
	 * values.
	 */
	public void destroy() {
		DatabaseContextContainer dbContext = DatabaseContextContainer.getInstance();
		dbContext.destroyAndRemove("structureddata_storage_context");
	}

	public StructureddataComponent getStructureddataComponent() {
		return structureddataComponent;
	}

	protected void initStructureddataStorageDB() {
		// Needs the context that resetStorage registers; without it this lookup fails.
		StructureddataDao structureddataDao = (StructureddataDao) DatabaseContextContainer.getInstance().get("structureddata_storage_context").getBeanFactory().getBean("structureddataDao");

		try {
			this.postgisVersion = structureddataDao.getPostgisVersion();
			logger.info("Postgis version is :" + this.postgisVersion);
			// Example: for the string POSTGIS="3.1.4 r1234" PGSQL="130", the first cut gives 3.1.4
			// r1234" PGSQL="130", the next three cuts give 3.1.4 r1234, then 3.1.4, then 3, so the
			// major version becomes 3. If the marker is absent, the result is blank and the
			// version is left unchanged.
			if (StringUtils.isNotBlank(this.postgisVersion)) {
				String postgisVersionNum = StringUtils.substringAfter(this.postgisVersion, "POSTGIS=\"");
				postgisVersionNum = StringUtils.substringBefore(postgisVersionNum, "\"");
				postgisVersionNum = StringUtils.substringBefore(postgisVersionNum, " ");
				postgisVersionNum = StringUtils.substringBefore(postgisVersionNum, ".");
				if (StringUtils.isNotBlank(postgisVersionNum) && Tool.isLong(postgisVersionNum)) {
					this.postgisMajorVersion = Tool.parseInt(postgisVersionNum);
				}
			}
		} catch (Exception e) {
			// A failure whose message names postgis_full_version() is treated as a missing
			// extension, and creating the extension is tried. Any other failure, or one with no
			// message, is reported as POSTGRESQL_PLUGIN_NEED. On the creation path the version is
			// not read again, so postgisMajorVersion is left as it was.
			if (e.getMessage() == null || !e.getMessage().contains("postgis_full_version()")) {
				throw new UnsupportedOperationException(resourceManager.getMessage(StructureddataResource.POSTGRESQL_PLUGIN_NEED));
			} else {
				try {
					// Only DataAccessResourceFailureException is converted here; other exceptions
					// from this call propagate unchanged.
					structureddataDao.createPostgisExtension();
				} catch (DataAccessResourceFailureException e2) {
					// postgis extension创建失败
					logger.warn("Create PostGIS extension failed.");
					throw new UnsupportedOperationException(resourceManager.getMessage(StructureddataResource.POSTGRESQL_PLUGIN_NEED));
				}
			}
		}

		// Creates data_metainfo on first use. For an existing table, it adds the type column when
		// the lookup of that column's data type comes back empty.
		String temp = structureddataDao.selectTableName("data_metainfo");
		if (StringUtils.isBlank(temp)) {
			structureddataDao.createDataMetaInfoTable();
		} else {
			// 判断是否需要更新增加type列
			String columnDataType = structureddataDao.selectColumnDataType("data_metainfo", "type");
			if (StringUtils.isEmpty(columnDataType)) {
				createTypeColumn(structureddataDao);
			}
		}
	}

	protected void createTypeColumn(StructureddataDao structureddataDao) {
		// Passes the table name, column name and column definition to addColumn as a map, so the
		// column is added as varchar(50).
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tableName", "data_metainfo");
		map.put("columnName", "type");
		map.put("columnDef", "varchar(50)");
		structureddataDao.addColumn(map);
	}

	/**
	 * 从iportal-structureddata.xml里读取连接字符串有关信息
	 */
	public DataSourceConnectionPoolInfo getStorage() {
		// Returns null when the file is missing, is not a regular file, or cannot be parsed; parse
		// errors are logged, not thrown.
		DataSourceConnectionPoolInfo storageSetting = null;
		try {
			String fileName = com.torrerio.services.util.Tool.getConfigPath() + "/" + configFileName;
			File xmlFile = new File(fileName);
			if (xmlFile.exists() && xmlFile.isFile()) {
				StructureddataStorageParser structureddataStorageParser = new StructureddataStorageParser(xmlFile);
				structureddataStorageParser.parse();
				storageSetting = structureddataStorageParser.getStorageSetting();
			}
		} catch (Exception e) {
			logger.warn("resolve " + configFileName + " failed.", e);
		}
		return storageSetting;

	}

	/**
	 * 从iportal-structureddata.xml里读取只读用户的连接字符串有关信息
	 */
	public DataSourceConnectionPoolInfo getReadonlyStorage() {
		// Same lookup as getStorage, but returns the read-only user settings from the file.
		DataSourceConnectionPoolInfo readonlyStorage = null;
		try {
			String fileName = com.torrerio.services.util.Tool.getConfigPath() + "/" + configFileName;
			File xmlFile = new File(fileName);
			if (xmlFile.exists() && xmlFile.isFile()) {
				StructureddataStorageParser structureddataStorageParser = new StructureddataStorageParser(xmlFile);
				structureddataStorageParser.parse();
				readonlyStorage = structureddataStorageParser.getReadonlyStorageSetting();
			}
		} catch (Exception e) {
			logger.warn("resolve " + configFileName + " failed.", e);
		}
		return readonlyStorage;

	}

	public void updateStorageInfo(DataSourceConnectionPoolInfo storage) throws IOException, DocumentException {
		// Writes the main settings under the "storage" element.
		updateStorageInfo(storage, "storage");
	}
	protected void updateStorageInfo(DataSourceConnectionPoolInfo storage, String node) throws DocumentException, IOException {
		String fileName = com.torrerio.services.util.Tool.getConfigPath() + "/" + configFileName;
		File xmlFile = new File(fileName);
		// A missing file is first created with an empty application root, so that the parse below
		// has a document to read.
		if (!xmlFile.exists()) {
			createConfigFile(fileName);
		}

		Document jaxrsDocument = XMLTool.parse(xmlFile);
		Node appElement = jaxrsDocument.getDocumentElement();
		Node storageElement = XMLTool.getChildNode(appElement, node);

		// The existing element with this name is removed and rebuilt, so fields missing from the
		// new settings do not carry over from the old ones.
		if (storageElement != null) {
			appElement.removeChild(storageElement);
		}

		Element storageEleNew = jaxrsDocument.createElement(node);
		appElement.appendChild(storageEleNew);

		StructureddataStorageWriter writer = new StructureddataStorageWriter();
		// Encryption is applied to the settings before the writer serialises them.
		SensitiveFieldUtil.encrypt(storage);
		writer.write(storageEleNew, storage);

		// Saved back to the same file, replacing its previous content.
		XMLTool.saveWithPrettyPrint(jaxrsDocument, xmlFile);
	}
	public void updateReadonlyStorageInfo(DataSourceConnectionPoolInfo readonlyStorage) throws DocumentException, IOException {
		// Read-only user settings are kept under a separate "readonlyStorage" element in the same
		// file.
		updateStorageInfo(readonlyStorage, "readonlyStorage");
	}

	/**
	 * 尝试用Storage的用户创建一个随机名字的只读用户，成功后随即删除
	 * 创建用户不成功会抛出异常
	 */
	public void checkCreateUserPermission(DataSourceConnectionPoolInfo storage) {
		// 创建只读用户的用户名、密码
		DataSourceConnectionPoolInfo createReadOnlyUser = createReadOnlyUser(storage, null);
		// Passing no user name gives a random probe name; the probe user is then dropped at once
		// using the storage account.
		if (createReadOnlyUser != null) {
			deleteReadonlyUser(storage, createReadOnlyUser.username);
		}
	}
	/**
	 * 用storage的连接信息创建一个只读用户
	 * 创建失败抛出UnsupportedOperationException
	 * @param storage 读取structureddata数据库连接的基本信息
	 * @param dataIds 给用户分配指定数据集的读权限
	 * @param userName 只读用户名字
	 */
	public DataSourceConnectionPoolInfo createReadOnlyUser(DataSourceConnectionPoolInfo storage, List<Integer> dataIds, String...userName) throws UnsupportedOperationException {
		if (storage != null) {
			try {
				// The database name comes from the JDBC URL path; a malformed URL throws, and the
				// catch below turns that into UnsupportedOperationException.
				String database = getDatabaseFromJdbcUrl(storage.jdbcUrl);
				String nameSuffix = RandomStringUtils.randomAlphabetic(6);
				String defaultUserName = "structureddataReadOnlyUser" + nameSuffix;
				String userNameTmp = defaultUserName;

				// Only the first supplied name is used, and a blank one falls back to the random
				// default.
				if (ArrayUtils.isNotEmpty(userName)) {
					String firstNonBlank = StringUtils.firstNonBlank(userName[0], defaultUserName);
					userNameTmp = firstNonBlank;

				}
				// Lowercased, so a supplied "ReaderA" becomes "readera". The default is
				// "structureddataReadOnlyUser" plus six random letters, lowercased the same way.
				userNameTmp = userNameTmp.toLowerCase();
				// The password is a fixed prefix followed by 24 letters or digits drawn from
				// passwordRandom.
				String passwd = "structureddataReadOnlyPasswd" + RandomStringUtils.random(24, 0, 0, true, true, null, passwordRandom);
				// A false result falls through to the final throw. A null component raises
				// NullPointerException, which the catch converts.
				if(getStructureddataComponent().createReadOnlyUser(userNameTmp, passwd, database, dataIds)){
					// The returned settings are built from storage, with only the user name and
					// password replaced.
					DataSourceConnectionPoolInfo poolInfo = new DataSourceConnectionPoolInfo(storage);
					poolInfo.username = userNameTmp;
					poolInfo.password = passwd;
					return poolInfo;
				}
			} catch (Exception e) {
				// The original cause goes only to the debug log; the thrown exception carries the
				// localized message.
				String suggestion = resourceManager.getMessage(StructureddataResource.UNABLE_TO_CREATE_POSTGIS_USER);
				logger.debug(suggestion, e);
				throw new UnsupportedOperationException(resourceManager.getMessage(StructureddataResource.UNABLE_TO_CREATE_POSTGIS_USER));
			}
		}
		// Reached when storage is null or when the component reports failure.
		throw new UnsupportedOperationException(resourceManager.getMessage(StructureddataResource.UNABLE_TO_CREATE_POSTGIS_USER));
	}
	/**
	 * 用storage的用户删除只读用户
	 */
	public void deleteReadonlyUser(DataSourceConnectionPoolInfo storage, String userName) {
		// Does nothing for null storage or a blank name. Otherwise it passes the user to drop, the
		// storage username and the database name to the component.
		if(storage != null && StringUtils.isNotBlank(userName)){
			getStructureddataComponent().deleteReadOnlyUser(userName, storage.username, getDatabaseFromJdbcUrl(storage.jdbcUrl));
		}
	}
	protected String getDatabaseFromJdbcUrl(String jdbcUrl) {
		URI uri = URI.create(jdbcUrl.replace("jdbc:", ""));
		return uri.getPath().replace("/", "");
	}

	private void createConfigFile(String filePath) {
		try {
			Document document = XMLTool.newDocument();
			Node rootNode = document.createElement("application");
			document.appendChild(rootNode);

			// Names the JDK's built-in XSLTC factory directly, with external DTD and stylesheet
			// access disabled and secure processing turned on.
			TransformerFactory factory = TransformerFactory
					.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(document);
			// Errors below are only logged, so updateStorageInfo goes on to parse the path even
			// when creating the file failed.
			try (OutputStream out = new FileOutputStream(filePath);) {
				PrintWriter writer = new PrintWriter(out);
				StreamResult result = new StreamResult(writer);
				transformer.transform(source, result);
			}
		} catch (IOException e1) {
			logger.warn(e1.getMessage(), e1);
		} catch (ParserConfigurationException e2) {
			logger.warn("Construct document builder error", e2);
		} catch (TransformerConfigurationException e3) {
			logger.warn("Create Transformer error", e3);
		} catch (TransformerException e4) {
			logger.warn("Transformer XML file error", e4);
		}
	}
	/**
	 * Fills unset pool settings with string defaults: max pool 30, min pool 5, max idle time 3000
	 * and max wait 300000. The argument must not be null.
	 */
	public void setDefaultIfNull(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxPoolSize)) {
			dataSourceConnectionPoolInfo.maxPoolSize = "30";
		}
		if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.minPoolSize)) {
			dataSourceConnectionPoolInfo.minPoolSize = "5";
		}
		// Runs after min and max are filled, so both can be parsed. For example, min "5", max "30"
		// and initial "40" give an initial size of "5". Non-numeric values make Integer.valueOf
		// throw NumberFormatException.
		if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.initialPoolSize) || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) < Integer.valueOf(dataSourceConnectionPoolInfo.minPoolSize) || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) > Integer.valueOf(dataSourceConnectionPoolInfo.maxPoolSize)) {
			dataSourceConnectionPoolInfo.initialPoolSize = dataSourceConnectionPoolInfo.minPoolSize;
		}
		if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxIdleTime)) {
			dataSourceConnectionPoolInfo.maxIdleTime = "3000";
		}
		if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxWait)) {
			dataSourceConnectionPoolInfo.maxWait = "300000";
		}
	}
}
