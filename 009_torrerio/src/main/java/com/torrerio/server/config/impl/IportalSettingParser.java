/*
 * Reads the portal's XML configuration into one IportalSetting. parse() loads the document through
 * ConfigParser, and parseDocument passes the document's first child node to one parse method per
 * section; each method fills one field of the shared setting. Most sections follow one pattern: a
 * missing element yields a default object, a present element is bound to a class with
 * XMLTransformUtils.fromNode, and some fields are then back-filled. Resource audit entries are
 * reconciled with the map, service and app-center audit fields, so those sections must be parsed
 * first. Quota parsing can repair the DOM and write it back to configName, and callers read the
 * result through getIportalSetting.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.commontypes.IportalResourceQuota;
import com.torrerio.server.commontypes.IportalSecuritySetting;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.AppCenterConfig;
import com.torrerio.server.config.AppDefaultPermission;
import com.torrerio.server.config.AppsConfig;
import com.torrerio.server.config.BuildinSearchConfig;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.HttpConnPoolInfo;
import com.torrerio.server.config.HttpsConfig;
import com.torrerio.server.config.IportalCaptchaConfig;
import com.torrerio.server.config.IportalClientSideKeycloakConfig;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalExtendUserField;
import com.torrerio.server.config.IportalGroupSetting;
import com.torrerio.server.config.IportalHttpHeaderSetting;
import com.torrerio.server.config.IportalHttpsSetting;
import com.torrerio.server.config.IportalInnerRequestConfig;
import com.torrerio.server.config.IportalJDBCDataServerConfig;
import com.torrerio.server.config.IportalKeyConfig;
import com.torrerio.server.config.IportalLoginSetting;
import com.torrerio.server.config.IportalMapAppInfo;
import com.torrerio.server.config.IportalMapAppsSetting;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalOrderSetting;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;
import com.torrerio.server.config.IportalRequestConfig;
import com.torrerio.server.config.IportalSMTPServer;
import com.torrerio.server.config.IportalSensitiveInfoSetting;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalServiceSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.IportalShareScope;
import com.torrerio.server.config.IportalShareSetting;
import com.torrerio.server.config.IportalSupportMultiLanguages;
import com.torrerio.server.config.IportalThumbnailSetting;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.server.config.IportalWebPrintingConfig;
import com.torrerio.server.config.MapViewerSetting;
import com.torrerio.server.config.ModulesConfig;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.server.config.PortalCustomSetting;
import com.torrerio.server.config.ProxyUriRuleConfig;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.ResourceAccessRecordCleanupSetting;
import com.torrerio.server.config.ResourceAuditSetting;
import com.torrerio.server.config.ResourceAuthorizationSetting;
import com.torrerio.server.config.SearchModuleConfig;
import com.torrerio.server.config.ServiceAuditSetting;
import com.torrerio.server.config.ServiceCheckSetting;
import com.torrerio.server.config.ThirdPartyServiceCatalogConfig;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.thoughtworks.xstream.converters.basic.LongConverter;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IportalSettingParser extends ConfigParser {
	/**
	 * Message bundle loaded from resource/serverConfig, created once per class load. It supplies
	 * the text of the parse-error warning in parseDocument and the bundle behind LOGGER.
	 */
	private static ResourceManager RESOURCE_MANAGER = new ResourceManager("resource/serverConfig");
	/**
	 * Static localized logger used by the quota checks. parseDocument logs through the inherited
	 * logger field instead.
	 */
	private static LocLogger LOGGER = LogUtil.getLocLogger(ClusterServiceFilterTypeInfoResolver.class, RESOURCE_MANAGER);
	/**
	 * Public element names read by parseAppCenterConfig under the appCenterConfig element when no
	 * resourceAuditSettings element exists.
	 */
	public static final String APP_CENTER_CONFIG = "appCenterConfig";
	public static final String ENABLE_AUDIT = "enableAudit";
	public static final String AUDITED_ATTRIBUTES = "auditedAttributes";
	public static final String AUDIT_ALL_ATTRIBUTES = "auditAllAttributes";
	/**
	 * Object built by parseDocument, replaced by a new instance on each parse.
	 * applyResourceAuditSetting writes into this field directly rather than through a parameter,
	 * so it must be assigned before resource audit parsing runs.
	 */
	private IportalSetting setting;
	private static final String DATA_SOURCE_CONNECTION_POOL_INFO = "dataSourceConnectionPoolInfo";
	private static final String UPLOAD_SETTING = "uploadSetting";
	private static final String DEFAULT_LOCAL_BUILDIN_MAP_SETTING = "defaultLocalBuildinMapSetting";
	private static final String SERVICE_CHECK_SETTING = "serviceCheckSetting";
	private static final String SERVICE_AUDIT_SETTING = "serviceAuditSetting";
	/**
	 * Whether this element exists under the root decides whether the separate serviceAuditSetting
	 * and appCenterConfig elements are read at all, and which branch parseResourceAuditSettings
	 * takes.
	 */
	public static final String RESOURCE_AUDIT_SETTINGS = "resourceAuditSettings";
	public static final String RESOURCE_AUDIT_SETTING = "resourceAuditSetting";
	private static final String REGISTER_SETTING = "registerSetting";
	private static final String SHARE_SETTING = "shareSetting";
	private static final String MAP_VIEWER_SETTING = "mapViewerSetting";
	private static final String THUMBNAIL_SETTING = "thumbnailSetting";
	private static final String MAPS_SETTING = "mapsSetting";
	private static final String SERVICE_PROXY = "serviceProxy";
	private static final String CUSTOM_DIRECTORY_SETTING = "customDirectorySetting";
	private static final String PORTAL_CUSTOM_SETTING = "portalCustomSetting";
	private static final String DEFAULT_INTERNET_BUILDIN_MAP_SETTING = "defaultInternetBuildinMapSetting";
	private static final String HTTP_HEADER_SETTING = "httpHeaderSetting";
	private static final String DEPARTMENT_SETTING = "departmentSetting";
	private static final String MAP_APPS = "mapApps";
	private static final String MAP_APP = "mapApp";
	private static final String NAME = "Name";
	private static final String SERVICE_SETTING = "serviceSetting";
	private static final String GROUP_SETTING = "groupSetting";
	private static final String EMAIL_NOTIFIER = "emailNotifier";
	private static final String SMTP_SERVER = "smtpServer";
	private static final String CACHE_SERVER_CONFIG = "cacheServerConfig";
    private static final String HTTPS_CONFIG = "httpsConfig";
	/**
	 * Fallbacks for mapViewerSetting when a limit is missing or not positive; for example, a
	 * maxFeatures of 0 becomes 3000 and a maxSpriteSize of -2 becomes 20.
	 */
	private static final int MAX_FEATURES_DEFAULT = 3000;
	private static final int MAX_SPRITE_SIZE_DEFAULT = 20;
	/**
	 * Applied to each of connectionRequestTimeout, connectionTimeout and socketTimeout whenever
	 * that element is missing, and to all three when httpConnPoolInfo itself is missing.
	 */
	private static final int TIMEOUT_DEFAULT = 30000;
    /**
     * Role given to new registrants by default, and the substitute for any configured defaultRole
     * other than PORTAL_USER or PORTAL_VIEWER.
     */
    private static final String PORTAL_USER_ROLE = "PORTAL_USER";
    /**
     * Filled into a BuildinSearchConfig whose schema or host is blank.
     */
    private static final String HTTP_SCHEME = "http";
    private static final String LOCALHOST_ADDRESS = "127.0.0.1";
    private static final String THIRD_PARTY_SERVICE_CATALOG_CONFIG = "thirdPartyServiceCatalogConfig";
    private static final String KEY_CONFIG = "keyConfig";
    private static final String WEB_PRINTING_CONFIG = "webPrintingConfig";
    private static final String CLIENT_SIDE_KEYCLOAK_CONFIG = "clientSideKeycloakConfig";
    private static final String LOGIN_SETTING = "loginSetting";
    private static final String INNER_REQUEST_CONFIG = "innerRequestConfig";
    private static final String RESOURCE_AUTHORIZATION_SETTING = "resourceAuthorizationSetting";
    private static final String SECURITY_SETTING = "securitySetting";
    private static final String DEFAULT_USER_RESOURCE_QUOTAS = "defaultUserResourceQuotas";
    private static final String RESOURCE_QUOTA = "resourceQuota";
    private static final String ACCESS_RECORD_CLEANUP_SETTING = "accessRecordCleanupSetting";
    private static final String SENSITIVE_GPA_TOOLS = "sensitiveGPATools";

    public static final String SENSITIVE_INFO_SETTING = "sensitiveInfoSetting";

	/**
	 * Generated once when the class loads: 16 characters drawn with SecureRandom, letters only
	 * because letters is true and numbers false, with the zero start and end leaving the character
	 * range to the library. All parsers loaded by the same class loader share it. It becomes the
	 * secretKey of the sensitive-info setting whenever the file gives none, so a key made this way
	 * differs on each restart.
	 */
	public static final String RANDOM_SENSITIVE_INFO_SECRET_KEY = RandomStringUtils.random(16, 0, 0, true, false, null, new SecureRandom());


	public IportalSettingParser(File configFile) {
		super(configFile);
	}

	/**
	 * configName is handed to ConfigParser; saveConfigIfChanged later writes repaired quota data
	 * to a File built from the inherited configName field.
	 */
	public IportalSettingParser(InputStream inputStream, String configName) {
		super(inputStream, configName);
	}

	/**
	 * Builds a fresh IportalSetting on each call. Loading problems surface as
	 * InvalidConfigException from loadDocument, while a RuntimeException thrown inside section
	 * parsing is logged by parseDocument and not rethrown.
	 */
	@Override
	public void parse() throws InvalidConfigException {
		parseDocument(loadDocument());
	}

	/**
	 * Returns the object built by the last parse() after passing it through
	 * SensitiveFieldUtil.decrypt. The decrypt call is repeated on every invocation and the same
	 * instance is returned each time, so all callers share one object. Before any parse() the
	 * field is null.
	 */
	public IportalSetting getIportalSetting() {
		SensitiveFieldUtil.decrypt(setting);
		return setting;
	}

	/**
	 * Order matters here. parseResourceAuditSettings reads serviceAuditSetting, mapsSetting and
	 * appCenterConfig, and applyResourceAuditSetting writes into mapsSetting, so those sections
	 * must already be set. parseResourceQuota runs first and may save the file. A RuntimeException
	 * in any step skips all later steps, leaving their fields unset by this parser, and is only
	 * logged.
	 */
	private void parseDocument(Document document) {
		// The document's first child node is taken as the root that holds every section element.
		Node node = document.getChildNodes().item(0);
		setting = new IportalSetting();
		try{
			parseResourceQuota(node, setting);
			parseSecuritySetting(node, setting);
			parseDataSourceConnectionPoolInfo(node, setting);
			parseUploadSetting(node, setting);
			parseDefaultLocalBuildinMapSetting(node, setting);
			parseServiceCheckSetting(node, setting);
			parseRegisterSetting(node, setting);
			parseShareSetting(node, setting);
			parseMapViewerSetting(node, setting);
			parseThumbnailSetting(node, setting);
			parseMapsSetting(node, setting);
			parseServiceProxy(node, setting);
			parseCustomDirectorySetting(node, setting);
			parsePortalCustomSetting(node, setting);
			parseDefaultInternetBuildinMapSetting(node, setting);
			parseHttpHeaderSetting(node, setting);
			parseDepartmentSetting(node, setting);
			parseMapApps(node, setting);
			parseServiceSetting(node, setting);
			parseGroupSetting(node, setting);
			parseEmailNotifier(node, setting);
			parseCookieStorage(node, setting);
			// Goes through getConfigObject: a missing element gives a default-constructed
			// ProxyUriRuleConfig, otherwise the element is bound directly.
			setting.proxyUriRuleConfig = (ProxyUriRuleConfig) getConfigObject(node, "proxyUriRuleConfig", ProxyUriRuleConfig.class);
			parseAppsConfig(node, setting);
			parseModulesConfig(node, setting);
			parseHttpsConfig(node, setting);
			parseKeyConfig(node, setting);
			parseThirdPartyServiceCatalogConfig(node, setting);
			parseWebPrintingConfig(node, setting);
			parseClientSideKeycloakConfig(node, setting);
			parseLoginSetting(node, setting);
			parseInnerRequestConfig(node, setting);
			parseResourceAuthorizationSetting(node, setting);
			parseAccessRecordCleanupSetting(node, setting);
			parseSensitiveGPATools(node, setting);
			if (XMLTool.getChildNode(node, RESOURCE_AUDIT_SETTINGS) == null) {
				//未配置资源审计设置时，读取单独的服务审计与应用中心配置
				parseServiceAuditSetting(node, setting);
				parseAppCenterConfig(node, setting);
			}
			// Runs in both cases. Without the element it derives the audit list from the three
			// separate settings; with it, each entry overwrites those settings.
			parseResourceAuditSettings(node, setting);
			parseSensitiveInfoSetting(node, setting);
		}catch (RuntimeException e){
			logger.warn(RESOURCE_MANAGER.getMessage(ServerConfigResource.IPORTALSETTINGPARSER_PARSE_ERROR), e);
		}
	}

	/**
	 * Starts from a default SearchModuleConfig and a default IportalJDBCDataServerConfig under
	 * modulesConfig. Each is replaced only when its element exists and binds to the expected type,
	 * so both are non-null after this method.
	 */
	private void parseModulesConfig(Node node, IportalSetting setting) {
		setting.modulesConfig = new ModulesConfig();
		setting.modulesConfig.searchModuleConfig = new SearchModuleConfig();
		Node searchNode = XMLTool.getNode(node, new String[]{"modulesConfig", "searchModuleConfig"});
		if (searchNode != null) {
			// The class attribute picks the concrete subtype. It must load through
			// Tool.safeClassForName and be assignable to SearchModuleConfig, otherwise the default
			// stays. An element without the attribute is ignored entirely.
			String className = XMLTool.getAttribute(searchNode, "class");
			if (!StringUtils.isEmpty(className)) {
				Class genericClass = Tool.safeClassForName(className);
				if (genericClass != null && SearchModuleConfig.class.isAssignableFrom(genericClass)) {
					Object xmlObject = XMLTransformUtils.fromNode(searchNode, new String[]{"searchModuleConfig"}, new Class[]{genericClass});
					if (xmlObject instanceof SearchModuleConfig) {
						setting.modulesConfig.searchModuleConfig = (SearchModuleConfig) xmlObject;
					}
					if (xmlObject instanceof BuildinSearchConfig) {
						BuildinSearchConfig buildinSearchConfig = (BuildinSearchConfig)setting.modulesConfig.searchModuleConfig;
						if (StringUtils.isBlank(buildinSearchConfig.schema)) {
							buildinSearchConfig.schema = HTTP_SCHEME;
						}
						if (StringUtils.isBlank(buildinSearchConfig.host)) {
							buildinSearchConfig.host = LOCALHOST_ADDRESS;
						}
					}
				}
			}
		}
		setting.modulesConfig.jdbcDataServerConfig=new IportalJDBCDataServerConfig();
		Node jdbcDataServerNode =  XMLTool.getNode(node, new String[]{"modulesConfig", "jdbcDataServerConfig"});
		if (jdbcDataServerNode!=null){
			Object jdbcDataServerConfig = XMLTransformUtils.fromNode(jdbcDataServerNode, new String[]{"jdbcDataServerConfig"}, new Class[]{IportalJDBCDataServerConfig.class});
			if(jdbcDataServerConfig instanceof IportalJDBCDataServerConfig){
				// A blank secretKey in the file is replaced by the secretKey of the default config
				// assigned just above. That default must therefore be created before the element
				// is bound.
				if(StringUtils.isBlank(((IportalJDBCDataServerConfig) jdbcDataServerConfig).secretKey)){
					((IportalJDBCDataServerConfig) jdbcDataServerConfig).secretKey = setting.modulesConfig.jdbcDataServerConfig.secretKey;
				}
				setting.modulesConfig.jdbcDataServerConfig = (IportalJDBCDataServerConfig) jdbcDataServerConfig;
			}
		}
	}

	/**
	 * Splits the text on semicolons, trims each piece and drops the empty ones; for example, " a;
	 * ;b;" gives [a, b]. A missing or empty element gives an empty list, never null.
	 */
	private void parseSensitiveGPATools(Node node, IportalSetting setting) {
		String DELIMITER = ";";
        Node sensitiveGPAToolsNode = XMLTool.getChildNode(node, SENSITIVE_GPA_TOOLS);
        List<String> sensitiveGPATools = new ArrayList<>();
		if (sensitiveGPAToolsNode != null) {
			String value = sensitiveGPAToolsNode.getTextContent();
			if (StringUtils.isNotEmpty(value)) {
				sensitiveGPATools = Arrays.stream(value.split(DELIMITER))
						.map(String::trim)
						.filter(StringUtils::isNotEmpty)
						.collect(Collectors.toList());
			}
		}
		setting.sensitiveGPATools = sensitiveGPATools;
	}

	private void parseDataSourceConnectionPoolInfo(Node node, IportalSetting setting) {
		Node dataSourceConnectionPoolInfoNode = XMLTool.getChildNode(node, DATA_SOURCE_CONNECTION_POOL_INFO);
		DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo = null;
		// With no element, the default is a single-connection SQLite database at a relative path
		// under WEB-INF, with every pool value held as a string. A present element that does not
		// bind leaves the field null.
		if (dataSourceConnectionPoolInfoNode == null) {
			dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo();
			dataSourceConnectionPoolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
			dataSourceConnectionPoolInfo.driverClass = "org.sqlite.JDBC";
			dataSourceConnectionPoolInfo.jdbcUrl = "jdbc:sqlite:./WEB-INF/iportaldata/iportal.db";
			dataSourceConnectionPoolInfo.maxPoolSize = "1";
			dataSourceConnectionPoolInfo.initialPoolSize = "1";
			dataSourceConnectionPoolInfo.minPoolSize = "1";
			dataSourceConnectionPoolInfo.maxIdleTime = "3000";
			dataSourceConnectionPoolInfo.maxWait = "30000";
		} else {
			Object retObject = XMLTransformUtils.fromNode(dataSourceConnectionPoolInfoNode, new String[]{DATA_SOURCE_CONNECTION_POOL_INFO}, new Class[]{DataSourceConnectionPoolInfo.class});
			if (retObject instanceof DataSourceConnectionPoolInfo) {
				dataSourceConnectionPoolInfo = (DataSourceConnectionPoolInfo) retObject;
			}
		}
		setting.dataSourceConnectionPoolInfo = dataSourceConnectionPoolInfo;
	}

	/**
	 * A missing element gives only userMaxCapacity "2048". As in most sections here, a present
	 * element that fails to bind leaves the field null rather than defaulted.
	 */
	private void parseUploadSetting(Node node, IportalSetting setting) {
		Node uploadSettingNode = XMLTool.getChildNode(node, UPLOAD_SETTING);
		IportalUploadSetting uploadSetting = null;
		if (uploadSettingNode == null) {
			uploadSetting = new IportalUploadSetting();
			uploadSetting.userMaxCapacity = "2048";
		} else {
			Object retUploadSettingObject = XMLTransformUtils.fromNode(uploadSettingNode, new String[]{UPLOAD_SETTING}, new Class[]{IportalUploadSetting.class});
			if (retUploadSettingObject instanceof IportalUploadSetting) {
				uploadSetting = (IportalUploadSetting) retUploadSettingObject;
			}
		}
		setting.uploadSetting = uploadSetting;
	}

	/**
	 * Automatic registration of the local built-in map is off unless configured.
	 */
	private void parseDefaultLocalBuildinMapSetting(Node node, IportalSetting setting) {
		Node defaultLocalBuildinMapNode = XMLTool.getChildNode(node, DEFAULT_LOCAL_BUILDIN_MAP_SETTING);
		IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting = null;
		if (defaultLocalBuildinMapNode == null) {
			defaultLocalBuildinMapSetting = new IportalDefaultLocalBuildinMapSetting();
			defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap = false;
		} else {
			Object retDefaultLocalBuildinMapObject = XMLTransformUtils.fromNode(defaultLocalBuildinMapNode, new String[]{DEFAULT_LOCAL_BUILDIN_MAP_SETTING}, new Class[]{IportalDefaultLocalBuildinMapSetting.class});
			if (retDefaultLocalBuildinMapObject instanceof IportalDefaultLocalBuildinMapSetting) {
				defaultLocalBuildinMapSetting = (IportalDefaultLocalBuildinMapSetting) retDefaultLocalBuildinMapObject;
			}
		}
		setting.defaultLocalBuildinMapSetting = defaultLocalBuildinMapSetting;
	}

	/**
	 * Defaults are the strings "30" for singleCheckInterval and "60" for batchCheckInterval; a
	 * parsed element supplies its own values with no back-fill.
	 */
	private void parseServiceCheckSetting(Node node, IportalSetting setting) {
		Node checkSettingNode = XMLTool.getChildNode(node, SERVICE_CHECK_SETTING);
		ServiceCheckSetting checkSetting = null;
		if (checkSettingNode == null) {
			checkSetting = new ServiceCheckSetting();
			checkSetting.singleCheckInterval = "30";
			checkSetting.batchCheckInterval = "60";
		} else {
			Object serviceCheckSettingObject = XMLTransformUtils.fromNode(checkSettingNode, new String[]{SERVICE_CHECK_SETTING}, new Class[]{ServiceCheckSetting.class});
			if (serviceCheckSettingObject instanceof ServiceCheckSetting) {
				checkSetting = (ServiceCheckSetting) serviceCheckSettingObject;
			}
		}
		setting.serviceCheckSetting = checkSetting;
	}

	/**
	 * Reached only when resourceAuditSettings is absent. The AtomicReference carries the bound
	 * object out of the lambda. An absent or unbound element falls back to a new
	 * ServiceAuditSetting, so the field is never null after this method.
	 */
	private void parseServiceAuditSetting(Node node, IportalSetting setting) {
		Node auditSettingNode = XMLTool.getChildNode(node, SERVICE_AUDIT_SETTING);
		AtomicReference<ServiceAuditSetting> serviceAuditSettingRef = new AtomicReference<>();
		Optional.ofNullable(auditSettingNode).ifPresent(auditSetting -> {
			Object serviceAuditSettingObt = XMLTransformUtils.fromNode(auditSettingNode, new String[]{SERVICE_AUDIT_SETTING}, new Class[]{ServiceAuditSetting.class});
			if (serviceAuditSettingObt instanceof ServiceAuditSetting) {
				serviceAuditSettingRef.set((ServiceAuditSetting) serviceAuditSettingObt);
			}
		});
		ServiceAuditSetting serviceAuditSetting = Optional.ofNullable(serviceAuditSettingRef.get()).orElse(new ServiceAuditSetting());
		setting.serviceAuditSetting = serviceAuditSetting;
	}

	/**
	 * Without the element, builds one entry per non-null source in the order SERVICE, MAP, APP, so
	 * the list mirrors the separate settings. With it, each resourceAuditSetting child that binds
	 * is applied back onto those settings and kept in file order.
	 */
	private void parseResourceAuditSettings(Node node, IportalSetting setting) {
		Node resourceAuditSettingNode = XMLTool.getChildNode(node, RESOURCE_AUDIT_SETTINGS);
		List<ResourceAuditSetting> resourceAuditSettings = new ArrayList<>();
		if (resourceAuditSettingNode == null) {
			// Each source is skipped when null. In this branch, however, the fallback parsers and
			// parseMapsSetting never leave these fields null, so all three entries are added.
			Optional.ofNullable(setting.serviceAuditSetting).ifPresent(serviceAu -> {
				resourceAuditSettings.add(new ResourceAuditSetting("SERVICE", serviceAu.allowServiceAudit,
						serviceAu.auditedAttributes));
			});
			Optional.ofNullable(setting.mapsSetting).ifPresent(mapAu -> {
				resourceAuditSettings.add(new ResourceAuditSetting("MAP", mapAu.allowMapAudit,
						mapAu.auditedAttributes));
			});
			// An APP entry encodes its attributes as "all" when auditAllAttributes is set, else as
			// a comma join. For example, [name, tags] gives "name,tags" and null attributes give
			// an empty string.
			Optional.ofNullable(setting.appCenterConfig).ifPresent(appAu -> {
				resourceAuditSettings.add(new ResourceAuditSetting("APP", appAu.enableAudit, appAu.auditAllAttributes ? "all" :
						StringUtils.join(Optional.ofNullable(appAu.auditedAttributes).orElse(new String[0]), ",")));
			});
		} else {
			// Children that do not bind to ResourceAuditSetting are skipped without a warning and
			// do not affect the separate settings.
			Node[] settings = XMLTool.getChildNodes(resourceAuditSettingNode, RESOURCE_AUDIT_SETTING);
			for (Node auditSettingNode : settings) {
				Object auditSettingObt = XMLTransformUtils.fromNode(auditSettingNode, RESOURCE_AUDIT_SETTING, ResourceAuditSetting.class);
				if (auditSettingObt instanceof ResourceAuditSetting) {
					ResourceAuditSetting resourceAuditSetting = (ResourceAuditSetting) auditSettingObt;
					applyResourceAuditSetting(resourceAuditSetting);
					resourceAuditSettings.add(resourceAuditSetting);
				}
			}
		}
		setting.resourceAuditSettings = resourceAuditSettings;
	}

	/**
	 * Writes one entry back into the setting field. MAP updates the existing mapsSetting in place,
	 * while SERVICE and APP replace their objects. A null or unknown resourceType changes nothing,
	 * and a later entry of the same type overwrites an earlier one.
	 */
	private void applyResourceAuditSetting(ResourceAuditSetting resourceAuditSetting) {
		Optional.ofNullable(resourceAuditSetting).ifPresent(as -> {
			Optional.ofNullable(as.resourceType).ifPresent(pt ->
			{
				switch (pt) {
					case "MAP":
						// Needs mapsSetting to exist, which parseMapsSetting guarantees because it
						// always assigns a non-null value.
						setting.mapsSetting.allowMapAudit = as.enableAudit;
						setting.mapsSetting.auditedAttributes = as.auditedAttributes;
						break;
					case"SERVICE":
						setting.serviceAuditSetting = new ServiceAuditSetting(as.enableAudit, as.auditedAttributes);
						break;
					// Decodes the APP string back into fields. auditAllAttributes is true when the
					// text contains "all", and the attributes are split on commas with empty
					// tokens dropped. For example, "name,tags" gives [name, tags] with
					// auditAllAttributes false.
					case "APP":
						setting.appCenterConfig = new AppCenterConfig(as.enableAudit,
								StringUtils.contains(as.auditedAttributes, "all"),
								StringUtils.split(as.auditedAttributes, ","));
						break;
					default:
						break;
				}
			});
		});
	}

	/**
	 * Sets every default first, then overrides one field at a time, so any child left out of
	 * registerSetting keeps its default instead of becoming null. Booleans go through
	 * BooleanUtils.toBoolean, which also treats text such as "yes" or "on" as true.
	 */
	private void parseRegisterSetting(Node node, IportalSetting setting) {
		Node registerSettingNode = XMLTool.getChildNode(node, REGISTER_SETTING);
		RegisterSetting registerSetting = new RegisterSetting();
		registerSetting.allowRegister = true;
		registerSetting.allowUserAudit = false;
		registerSetting.sendEmailNotification = false;
		registerSetting.extendUserFields = new ArrayList<>();
		registerSetting.defaultRole = PORTAL_USER_ROLE;
		registerSetting.allowDataCenterRole = false;
		registerSetting.reservedUserNames = new String[0];

		if (registerSettingNode != null) {
			Node allowRegisterNode = XMLTool.getChildNode(registerSettingNode, "allowRegister");
			if (allowRegisterNode != null) {
				registerSetting.allowRegister = BooleanUtils.toBoolean(allowRegisterNode.getTextContent());
			}
			Node allowUserAuditNode = XMLTool.getChildNode(registerSettingNode, "allowUserAudit");
			if (allowUserAuditNode != null) {
				registerSetting.allowUserAudit = BooleanUtils.toBoolean(allowUserAuditNode.getTextContent());
			}
			Node sendEmailNotificationNode = XMLTool.getChildNode(registerSettingNode, "sendEmailNotification");
			if (sendEmailNotificationNode != null) {
				registerSetting.sendEmailNotification = BooleanUtils.toBoolean(sendEmailNotificationNode.getTextContent());
			}
			// The list is reset and rebuilt from the extendUserFields children. A child is kept
			// only if it has both a name and a required element and the name is non-empty; other
			// children are skipped.
			registerSetting.extendUserFields = new ArrayList<IportalExtendUserField>();
			Node extendedUsersNode = XMLTool.getChildNode(registerSettingNode, "extendUserFields");
			if (extendedUsersNode != null) {
				NodeList listNodes = extendedUsersNode.getChildNodes();
				if (listNodes != null && listNodes.getLength() > 0) {
					// One scratch object is filled for each child, and a new
					// IportalExtendUserField is constructed from it for each entry added to the
					// list.
					IportalExtendUserField tempFiled = new IportalExtendUserField();
					for (int i = 0; i < listNodes.getLength(); i++) {
						Node nameNode = XMLTool.getChildNode(listNodes.item(i), "name");
						Node requiredNode = XMLTool.getChildNode(listNodes.item(i), "required");
						if(nameNode != null && requiredNode != null && !StringUtils.isEmpty(nameNode.getTextContent())){
							tempFiled.name = nameNode.getTextContent();
							tempFiled.required = BooleanUtils.toBoolean(requiredNode.getTextContent());
							registerSetting.extendUserFields.add(new IportalExtendUserField(tempFiled));
						}
					}
				}
			}
			Node defaultRoleNode = XMLTool.getChildNode(registerSettingNode, "defaultRole");
			if (defaultRoleNode != null) {
				String defaultRole = defaultRoleNode.getTextContent();
				// Only PORTAL_USER and PORTAL_VIEWER are accepted. For example, "ADMIN" or an
				// empty element falls back to PORTAL_USER, while a missing element keeps the same
				// default.
				if (StringUtils.isEmpty(defaultRole) || !(StringUtils.equals(defaultRole, PORTAL_USER_ROLE) || StringUtils.equals(defaultRole, "PORTAL_VIEWER"))) {
					defaultRole = PORTAL_USER_ROLE;
				}
				registerSetting.defaultRole = defaultRole;
			}
			Node allowDataCenterRoleNode = XMLTool.getChildNode(registerSettingNode, "allowDataCenterRole");
			if (allowDataCenterRoleNode != null) {
				registerSetting.allowDataCenterRole = BooleanUtils.toBoolean(allowDataCenterRoleNode.getTextContent());
			}
			Node reservedUserNamesNode = XMLTool.getChildNode(registerSettingNode, "reservedUserNames");
			// StringUtils.split merges adjacent commas, and each token is then trimmed. For
			// example, "admin, guest" gives [admin, guest], and "admin,,guest" gives the same two
			// names.
			if (reservedUserNamesNode != null && StringUtils.isNotEmpty(reservedUserNamesNode.getTextContent())) {
				String[] reservedUserNames = StringUtils.split(reservedUserNamesNode.getTextContent(), ",");
				//去除多余空白
				for (int i = 0; i < reservedUserNames.length; i++) {
					reservedUserNames[i] = reservedUserNames[i].trim();
				}
				registerSetting.reservedUserNames = reservedUserNames;
			}
		}
		setting.registerSetting = registerSetting;
	}

	/**
	 * The default scope shares with users and groups but not departments. It is used when the
	 * element is missing or binds without a scope. If the element fails to bind, the new
	 * IportalShareSetting is kept with allowListUsers and scope as its constructor left them.
	 */
	private void parseShareSetting(Node node, IportalSetting setting) {
		Node shareSettingNode = XMLTool.getChildNode(node, SHARE_SETTING);
		IportalShareSetting shareSetting = new IportalShareSetting();
		IportalShareScope scope = new IportalShareScope();
		scope.toUser = true;
		scope.toGroup = true;
		scope.toDepartment = false;

		if (shareSettingNode == null) {
			shareSetting.allowListUsers = false;
			shareSetting.scope = scope;
		} else {
			Object retObject = XMLTransformUtils.fromNode(shareSettingNode, new String[]{SHARE_SETTING}, new Class[]{IportalShareSetting.class});
			if (retObject instanceof IportalShareSetting) {
				shareSetting = (IportalShareSetting) retObject;
				shareSetting.scope = (shareSetting.scope == null ? scope : shareSetting.scope);
			}
		}
		setting.shareSetting = shareSetting;
	}

	/**
	 * Limits that are zero or negative are reset; for example, maxFeatures -1 becomes 3000 and
	 * maxSpriteSize 0 becomes 20. A missing spriteStoreType becomes LOCAL, so a parsed setting
	 * ends with the same values as the all-defaults case for anything it leaves out.
	 */
	private void parseMapViewerSetting(Node node, IportalSetting setting) {
		Node mapViewerSettingNode = XMLTool.getChildNode(node, MAP_VIEWER_SETTING);
		MapViewerSetting mapViewerSetting = null;
		if (mapViewerSettingNode == null) {
			mapViewerSetting = new MapViewerSetting();
			mapViewerSetting.displayCoords = false;
			mapViewerSetting.displayDataLayers = true;
			mapViewerSetting.maxFeatures = MAX_FEATURES_DEFAULT;
			mapViewerSetting.maxSpriteSize = MAX_SPRITE_SIZE_DEFAULT;
			mapViewerSetting.spriteStoreType = MapViewerSetting.SpriteStoreType.LOCAL;
		} else {
			Object retObject = XMLTransformUtils.fromNode(mapViewerSettingNode, new String[]{MAP_VIEWER_SETTING}, new Class[]{MapViewerSetting.class});
			if (retObject instanceof MapViewerSetting) {
				mapViewerSetting = (MapViewerSetting) retObject;
				if (mapViewerSetting.maxFeatures <= 0) {
					mapViewerSetting.maxFeatures = MAX_FEATURES_DEFAULT;
				}
				if (mapViewerSetting.maxSpriteSize <= 0) {
					mapViewerSetting.maxSpriteSize = MAX_SPRITE_SIZE_DEFAULT;
				}
				if (mapViewerSetting.spriteStoreType == null) {
					mapViewerSetting.spriteStoreType = MapViewerSetting.SpriteStoreType.LOCAL;
				}
			}
		}
		setting.mapViewerSetting = mapViewerSetting;
	}

	/**
	 * A missing element gives a setting whose imageMagickPath is explicitly null.
	 */
	private void parseThumbnailSetting(Node node, IportalSetting setting) {
		Node thumbnailSettingNode = XMLTool.getChildNode(node, THUMBNAIL_SETTING);
		IportalThumbnailSetting thumbnailSetting = null;
		if (thumbnailSettingNode == null) {
			thumbnailSetting = new IportalThumbnailSetting();
			thumbnailSetting.imageMagickPath = null;
		} else {
			Object retObject = XMLTransformUtils.fromNode(thumbnailSettingNode, new String[]{THUMBNAIL_SETTING}, new Class[]{IportalThumbnailSetting.class});
			if (retObject instanceof IportalThumbnailSetting) {
				thumbnailSetting = (IportalThumbnailSetting) retObject;
			}
		}
		setting.thumbnailSetting = thumbnailSetting;
	}

	/**
	 * Uses the same AtomicReference pattern as the service audit setting. Anything but a bound
	 * IportalMapsSetting becomes new IportalMapsSetting(true, false), so mapsSetting is never
	 * null, which applyResourceAuditSetting relies on when it writes MAP entries.
	 */
	private void parseMapsSetting(Node node, IportalSetting setting) {
		Node mapsSettingNode = XMLTool.getChildNode(node, MAPS_SETTING);
		AtomicReference<IportalMapsSetting> mapSettingRef = new AtomicReference<>();
		Optional.ofNullable(mapsSettingNode).ifPresent(auditSetting -> {
			Object mapSettingObt = XMLTransformUtils.fromNode(mapsSettingNode, new String[]{MAPS_SETTING}, new Class[]{IportalMapsSetting.class});
			if (mapSettingObt instanceof IportalMapsSetting) {
				mapSettingRef.set((IportalMapsSetting) mapSettingObt);
			}
		});
		IportalMapsSetting mapsSetting = Optional.ofNullable(mapSettingRef.get())
				.orElse(new IportalMapsSetting(true, false));
		setting.mapsSetting = mapsSetting;
	}

	/**
	 * Defaults are set before the element is examined, and when the element is missing they are
	 * the whole result; port and scheme are then not touched at all.
	 */
	private void parseServiceProxy(Node node, IportalSetting setting) {
		IportalServiceProxy serviceProxy = new IportalServiceProxy();
		serviceProxy.enable = false;
		serviceProxy.enableBuiltinProxy = true;
		serviceProxy.enableAccessStatistics = false;
		serviceProxy.cacheConfig = new IportalProxyCacheConfig();
		serviceProxy.cacheConfig.enable = false;
		Node serviceProxyNode = XMLTool.getChildNode(node, SERVICE_PROXY);
		if (serviceProxyNode != null) {
			Node enableNode = XMLTool.getChildNode(serviceProxyNode, "enable");
			// Each child resolves on its own. For example, an element containing only enable set
			// to true gives enable true, enableBuiltinProxy true, port -1 and scheme null.
			serviceProxy.enable = enableNode != null ? BooleanUtils.toBoolean(enableNode.getTextContent()) : false;

			Node enableBuiltinProxyNode = XMLTool.getChildNode(serviceProxyNode, "enableBuiltinProxy");
			serviceProxy.enableBuiltinProxy = enableBuiltinProxyNode != null ? BooleanUtils.toBoolean(enableBuiltinProxyNode.getTextContent()) : true;

			Node portNode = XMLTool.getChildNode(serviceProxyNode, "port");
			// A missing port becomes -1, while a present but non-numeric port such as "abc"
			// becomes 0 through NumberUtils.toInt.
			serviceProxy.port = portNode != null ? NumberUtils.toInt(portNode.getTextContent()) : -1;

			Node schemeNode = XMLTool.getChildNode(serviceProxyNode, "scheme");
			serviceProxy.scheme = schemeNode != null ? schemeNode.getTextContent() : null;

			// Pool limits and timeouts are filled here, with defaults for anything the element
			// leaves out.
			parseHttpConnPoolInfo(serviceProxyNode, serviceProxy);

			Node httpsSettingNode1 = XMLTool.getChildNode(serviceProxyNode, "httpsSetting");
			if (httpsSettingNode1 != null) {
				Object httpsSettingObj = XMLTransformUtils.fromNode(httpsSettingNode1, new String[]{"httpsSetting"}, new Class[]{IportalHttpsSetting.class});
				if (httpsSettingObj instanceof IportalHttpsSetting) {
					serviceProxy.httpsSetting = (IportalHttpsSetting) httpsSettingObj;
				}
			}

			Node proxyServerRootUrlNode = XMLTool.getChildNode(serviceProxyNode, "proxyServerRootUrl");
			if (proxyServerRootUrlNode != null) {
				serviceProxy.proxyServerRootUrl = proxyServerRootUrlNode.getTextContent();
			}
			Node rootUrlPostfixNode = XMLTool.getChildNode(serviceProxyNode, "rootUrlPostfix");
			if (rootUrlPostfixNode != null) {
				serviceProxy.rootUrlPostfix = rootUrlPostfixNode.getTextContent();
			}

			Node enableAccessStatisticsNode = XMLTool.getChildNode(serviceProxyNode, "enableAccessStatistics");
			if ( enableAccessStatisticsNode != null ) {
				serviceProxy.enableAccessStatistics = BooleanUtils.toBoolean(enableAccessStatisticsNode.getTextContent());
			}

			Node cacheConfigNode = XMLTool.getChildNode(serviceProxyNode, "cacheConfig");
			// A missing cacheConfig element leaves the disabled cache config created above
			// unchanged.
			parseProxyCacheConfig(cacheConfigNode, serviceProxy.cacheConfig);
		}
		setting.serviceProxy = serviceProxy;
	}

	/**
	 * 未配置httpConnPoolInfo或其超时项时，使用默认值
	 */
	private void parseHttpConnPoolInfo(Node serverProxyNode, IportalServiceProxy serviceProxy) {
		Node httpConnPoolInfoNode = XMLTool.getChildNode(serverProxyNode, "httpConnPoolInfo");
		if (httpConnPoolInfoNode != null) {
			Object retObject = XMLTransformUtils.fromNode(httpConnPoolInfoNode, new String[]{"httpConnPoolInfo"}, new Class[]{HttpConnPoolInfo.class});
			if (retObject instanceof HttpConnPoolInfo) {
				serviceProxy.httpConnPoolInfo = (HttpConnPoolInfo) retObject;
			}
			// Timeouts are checked by whether the element exists, not by its value. An explicit 0
			// in the file is kept, while a missing element becomes 30000.
			if (XMLTool.getChildNode(httpConnPoolInfoNode, "connectionRequestTimeout") == null) {
				serviceProxy.httpConnPoolInfo.connectionRequestTimeout = TIMEOUT_DEFAULT;
			}
			if (XMLTool.getChildNode(httpConnPoolInfoNode, "connectionTimeout") == null) {
				serviceProxy.httpConnPoolInfo.connectionTimeout = TIMEOUT_DEFAULT;
			}
			if (XMLTool.getChildNode(httpConnPoolInfoNode, "socketTimeout") == null) {
				serviceProxy.httpConnPoolInfo.socketTimeout = TIMEOUT_DEFAULT;
			}
		} else {
			// Without the element, the pool allows 100 connections in total and 10 per route, with
			// all three timeouts at 30000.
			HttpConnPoolInfo hostPoolInfo = new HttpConnPoolInfo();
			hostPoolInfo.maxTotal = 100;
			hostPoolInfo.defaultMaxPerRoute = 10;
			hostPoolInfo.connectionRequestTimeout = TIMEOUT_DEFAULT;
			hostPoolInfo.connectionTimeout = TIMEOUT_DEFAULT;
			hostPoolInfo.socketTimeout = TIMEOUT_DEFAULT;
			serviceProxy.httpConnPoolInfo = hostPoolInfo;
		}
	}

	/**
	 * Shared by the service proxy cache and by cookieStorage. The type text is upper-cased before
	 * the enum lookup, so "redis" matches REDIS. A missing or unknown type sets type to null and
	 * leaves the rest of cacheConfig as it was.
	 */
	private void parseProxyCacheConfig(Node cacheConfigNode, IportalProxyCacheConfig cacheConfig) {
		if (cacheConfigNode != null) {
			Node typeNode = XMLTool.getChildNode(cacheConfigNode, "type");
			cacheConfig.type = typeNode != null ? EnumUtils.getEnum(IportalProxyCacheConfig.CacheType.class, StringUtils.upperCase(typeNode.getTextContent())) : null;
			if (cacheConfig.type != null) {
				Node cacheServerConfigNode = XMLTool.getChildNode(cacheConfigNode, CACHE_SERVER_CONFIG);
				switch (cacheConfig.type) {
					case EHCACHE:
						// EHCACHE works without a cacheServerConfig element by using a default
						// IportalProxyEhcacheConfig. In either case a blank cacheName becomes
						// iportalCache_ProxyService.
						IportalProxyEhcacheConfig ehcacheConfig = null;
						if (cacheServerConfigNode != null) {
							Object ehcacheObj = XMLTransformUtils.fromNode(cacheServerConfigNode, new String[]{CACHE_SERVER_CONFIG}, new Class[]{IportalProxyEhcacheConfig.class});
							if (ehcacheObj instanceof IportalProxyEhcacheConfig) {
								ehcacheConfig = (IportalProxyEhcacheConfig) ehcacheObj;
							}
						} else {
							ehcacheConfig = new IportalProxyEhcacheConfig();
						}
						if (ehcacheConfig != null && StringUtils.isEmpty(ehcacheConfig.cacheName)) {
							ehcacheConfig.cacheName = "iportalCache_ProxyService";
						}
						cacheConfig.cacheServerConfig = ehcacheConfig;
						break;
					case REDIS:
						// REDIS has no default. Without a bindable cacheServerConfig element,
						// cacheServerConfig keeps its earlier value, and enable is then read only
						// if that value is non-null.
						if (cacheServerConfigNode != null) {
							Object redisObj = XMLTransformUtils.fromNode(cacheServerConfigNode, new String[]{CACHE_SERVER_CONFIG}, new Class[]{IportalProxyRedisConfig.class});
							if (redisObj instanceof IportalProxyRedisConfig) {
								cacheConfig.cacheServerConfig = (IportalProxyRedisConfig) redisObj;
							}
						}
						break;
					default:
						break;
				}
				//仅在cacheServerConfig存在时读取enable
				if (cacheConfig.cacheServerConfig != null) {
					Node enableNode = XMLTool.getChildNode(cacheConfigNode, "enable");
					cacheConfig.enable = enableNode != null ? BooleanUtils.toBoolean(enableNode.getTextContent()) : false;
				}
			}
		}
	}

	/**
	 * The default JSON string sets MAP, SERVICE and SCENE all to false.
	 */
	private void parseCustomDirectorySetting(Node node, IportalSetting setting) {
		Node customDirectorySettingNode = XMLTool.getChildNode(node, CUSTOM_DIRECTORY_SETTING);
		CustomDirectorySetting customDirectorySetting = null;
		if (customDirectorySettingNode == null) {
			customDirectorySetting = new CustomDirectorySetting();
			customDirectorySetting.allowCustomDirectory = "{\"MAP\":false,\"SERVICE\":false,\"SCENE\":false}";
		} else {
			Object retObject = XMLTransformUtils.fromNode(customDirectorySettingNode, new String[]{CUSTOM_DIRECTORY_SETTING}, new Class[]{CustomDirectorySetting.class});
			if (retObject instanceof CustomDirectorySetting) {
				customDirectorySetting = (CustomDirectorySetting) retObject;
			}
		}
		setting.customDirectorySetting = customDirectorySetting;
	}

	/**
	 * The multi-language holder is created up front. It is used both for the disabled default and
	 * when binding leaves supportMultiLanguages null.
	 */
	private void parsePortalCustomSetting(Node node, IportalSetting setting) {
		Node portalCustomSettingNode = XMLTool.getChildNode(node, PORTAL_CUSTOM_SETTING);
		PortalCustomSetting portalCustomSetting = null;
		IportalSupportMultiLanguages iportalSupportMultiLanguages = new IportalSupportMultiLanguages();
		if (portalCustomSettingNode == null) {
			portalCustomSetting = new PortalCustomSetting();
			portalCustomSetting.supportMultiLanguages = iportalSupportMultiLanguages;
			portalCustomSetting.supportMultiLanguages.enable = false;
		} else {
			Object retObject = XMLTransformUtils.fromNode(portalCustomSettingNode, new String[]{PORTAL_CUSTOM_SETTING},
					new Class[]{PortalCustomSetting.class, IportalSupportMultiLanguages.class});
			if (retObject instanceof PortalCustomSetting) {
				portalCustomSetting = (PortalCustomSetting) retObject;
				portalCustomSetting.supportMultiLanguages = (portalCustomSetting.supportMultiLanguages == null ? iportalSupportMultiLanguages : portalCustomSetting.supportMultiLanguages);
			}
		}
		setting.portalCustomSetting = portalCustomSetting;
	}

	/**
	 * The default turns off both listed internet maps and sets googleMapsAPIKey to an empty
	 * string.
	 */
	private void parseDefaultInternetBuildinMapSetting(Node node, IportalSetting setting) {
		Node defaultInternetBuildinMapSettingNode = XMLTool.getChildNode(node, DEFAULT_INTERNET_BUILDIN_MAP_SETTING);
		IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting = null;
		if (defaultInternetBuildinMapSettingNode == null) {
			defaultInternetBuildinMapSetting = new IportalDefaultInternetBuildinMapSetting();
			defaultInternetBuildinMapSetting.defaultInternetMap = "{\"CLOUD\":false,\"TIANDITU_VEC_4326\":false}";
			defaultInternetBuildinMapSetting.googleMapsAPIKey = "";
		} else {
			Object retObject = XMLTransformUtils.fromNode(defaultInternetBuildinMapSettingNode, new String[]{DEFAULT_INTERNET_BUILDIN_MAP_SETTING}, new Class[]{IportalDefaultInternetBuildinMapSetting.class});

			if (retObject instanceof IportalDefaultInternetBuildinMapSetting) {
				defaultInternetBuildinMapSetting = (IportalDefaultInternetBuildinMapSetting) retObject;
			}
		}
		setting.defaultInternetBuildinMapSetting = defaultInternetBuildinMapSetting;
	}

	/**
	 * Without the element, the default allowed origin is "*", and the origin list gets a single
	 * fixed entry.
	 */
	private void parseHttpHeaderSetting(Node node, IportalSetting setting) {
		Node httpHeaderSettingNode = XMLTool.getChildNode(node, HTTP_HEADER_SETTING);
		IportalHttpHeaderSetting httpHeaderSetting = null;
		if (httpHeaderSettingNode == null) {
			httpHeaderSetting = new IportalHttpHeaderSetting();
			httpHeaderSetting.defaultAccessControlAllowOrigin = "*";
			httpHeaderSetting.accessControlAllowOrigins = new String[]{"http://ip:port"};
		} else {
			Object retObject = XMLTransformUtils.fromNode(httpHeaderSettingNode, new String[]{HTTP_HEADER_SETTING}, new Class[]{IportalHttpHeaderSetting.class});
			if (retObject instanceof IportalHttpHeaderSetting) {
				httpHeaderSetting = (IportalHttpHeaderSetting) retObject;
			}
		}
		setting.httpHeaderSetting = httpHeaderSetting;
	}

	/**
	 * A missing element and one that fails to bind both end as a disabled department setting. An
	 * order is always filled in, defaulting to ascending by CREATETIME, even when the element
	 * exists without one.
	 */
	private void parseDepartmentSetting(Node node, IportalSetting setting) {
		Node departmentSettingNode = XMLTool.getChildNode(node, DEPARTMENT_SETTING);
		IportalDepartmentSetting departmentSetting = null;
		if (departmentSettingNode != null) {
			Object retObject = XMLTransformUtils.fromNode(departmentSettingNode, new String[]{DEPARTMENT_SETTING, "order"}, new Class[]{IportalDepartmentSetting.class, IportalOrderSetting.class});
			if (retObject instanceof IportalDepartmentSetting) {
				departmentSetting = (IportalDepartmentSetting) retObject;
			}
		}
		if (departmentSetting == null) {
			departmentSetting = new IportalDepartmentSetting();
			departmentSetting.enable = false;
		}
		if (departmentSetting.order == null) {
			departmentSetting.order = new IportalOrderSetting();
			// 数据库中字段名
			departmentSetting.order.orderField = "CREATETIME";
			departmentSetting.order.orderType = SearchParameter.OrderType.ASC;
		}
		setting.departmentSetting = departmentSetting;
	}

	/**
	 * A present mapApps element always yields a non-null list, with one IportalMapAppInfo per
	 * mapApp child taking the text of its Name child. An absent element leaves mapApps as
	 * IportalMapAppsSetting's constructor sets it.
	 */
	private void parseMapApps(Node node, IportalSetting setting) {
		Node mapAppsNode = XMLTool.getChildNode(node, MAP_APPS);
		IportalMapAppsSetting iportalMapAppsSetting = null;
		if (mapAppsNode == null) {
			iportalMapAppsSetting = new IportalMapAppsSetting();
		} else {
			Node[] mapAppNodes = XMLTool.getChildNodes(mapAppsNode, MAP_APP);
			iportalMapAppsSetting = new IportalMapAppsSetting();
			iportalMapAppsSetting.mapApps = new ArrayList<>();
			if (mapAppNodes != null) {
				for (Node mapApp : mapAppNodes) {
					IportalMapAppInfo mapAppInfo = new IportalMapAppInfo();
					mapAppInfo.name = XMLTool.getChildNode(mapApp, NAME).getTextContent();
					iportalMapAppsSetting.mapApps.add(mapAppInfo);
				}
			}
		}
		setting.mapApps = iportalMapAppsSetting;
	}

	/**
	 * Offline services are shown unless configured otherwise.
	 */
	private void parseServiceSetting(Node node, IportalSetting setting) {
		Node serviceSettingNode = XMLTool.getChildNode(node, SERVICE_SETTING);
		IportalServiceSetting serviceSetting = null;
		if (serviceSettingNode == null) {
			serviceSetting = new IportalServiceSetting();
			serviceSetting.showOffline = true;
		} else {
			Object retObject = XMLTransformUtils.fromNode(serviceSettingNode, new String[]{SERVICE_SETTING}, new Class[]{IportalServiceSetting.class});
			if (retObject instanceof IportalServiceSetting) {
				serviceSetting = (IportalServiceSetting) retObject;
			}
		}
		setting.serviceSetting = serviceSetting;
	}

	/**
	 * Groups are enabled unless configured otherwise.
	 */
	private void parseGroupSetting(Node node, IportalSetting setting) {
		Node groupSettingNode = XMLTool.getChildNode(node, GROUP_SETTING);
		IportalGroupSetting groupSetting = null;
		if (groupSettingNode == null) {
			groupSetting = new IportalGroupSetting();
			groupSetting.enable = true;
		} else {
			Object retObject = XMLTransformUtils.fromNode(groupSettingNode, new String[]{GROUP_SETTING}, new Class[]{IportalGroupSetting.class});
			if (retObject instanceof IportalGroupSetting) {
				groupSetting = (IportalGroupSetting) retObject;
			}
		}
		setting.groupSetting = groupSetting;
	}

	/**
	 * smtpServer is assigned only when an emailNotifier element exists. It ends null if the
	 * smtpServer child is missing, does not bind, or fails isValidSmtpServer.
	 */
	private void parseEmailNotifier(Node node, IportalSetting setting) {
		Node emailNotifierNode = XMLTool.getChildNode(node, EMAIL_NOTIFIER);
		IportalEmailNotifierSetting emailNotifierSetting = new IportalEmailNotifierSetting();

		if (emailNotifierNode != null) {
			Node smtpServerNode = XMLTool.getChildNode(emailNotifierNode, SMTP_SERVER);
			IportalSMTPServer smtpServer = null;
			if (smtpServerNode != null) {
				Object smtpServerNodeRet = XMLTransformUtils.fromNode(smtpServerNode, new String[]{SMTP_SERVER}, new Class[]{IportalSMTPServer.class});
				if (smtpServerNodeRet instanceof IportalSMTPServer) {
					IportalSMTPServer tempServer = (IportalSMTPServer) smtpServerNodeRet;
					// Validation runs on the password as stored in the file, which only has to be
					// non-empty; decryption happens afterwards and only for a server that passed.
					smtpServer = isValidSmtpServer(tempServer) ? tempServer : null;
					//解密邮件密码
					if (smtpServer != null && StringUtils.isNotEmpty(smtpServer.password)) {
						smtpServer.password = DESUtil.decryptString(smtpServer.password);
					}
				}
			}
			emailNotifierSetting.smtpServer = smtpServer;
		}
		setting.emailNotifierSetting = emailNotifierSetting;
	}

	/**
	 * Uses the same cache parsing as the service proxy, starting from a fresh
	 * IportalProxyCacheConfig, so a missing element leaves that object exactly as constructed.
	 */
	private void parseCookieStorage(Node node, IportalSetting setting) {
		Node cookieStorageNode = XMLTool.getChildNode(node, "cookieStorage");
		IportalProxyCacheConfig cookieStorage = new IportalProxyCacheConfig();
		parseProxyCacheConfig(cookieStorageNode, cookieStorage);
		setting.cookieStorage = cookieStorage;
	}


	/**
	 * Returns a default-constructed instance when the named child is missing, otherwise binds that
	 * child to clazz under its own name.
	 */
	private Object getConfigObject(Node parentNode, String nodeName, Class<?> clazz) {
		Node targetNode = XMLTool.getChildNode(parentNode, nodeName);
		if (targetNode == null) {
			try {
				return clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
			}
		}
		return XMLTransformUtils.fromNode(targetNode, nodeName, clazz);
	}

	/**
	 * Works like getConfigObject, but binds with parallel arrays of element names and classes for
	 * elements that contain nested typed children.
	 */
	private Object getConfigObjectByPath(Node parentNode, String nodeName, Class<?> clazz, String[] pathNames, Class<?>[] classes) {
		Node targetNode = XMLTool.getChildNode(parentNode, nodeName);
		if (targetNode == null) {
			try {
				return clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
			}
		}
		return XMLTransformUtils.fromNode(targetNode, pathNames, classes);
	}

	/**
	 * The element is cast straight to AppsConfig after being bound with aliases for the nested
	 * app-type and permission elements.
	 */
	private void parseAppsConfig(Node node, IportalSetting setting) {
		Node appsConfigNode = XMLTool.getChildNode(node, "appsConfig");
		AppsConfig appsConfig;
		if (appsConfigNode != null) {
			appsConfig = (AppsConfig) XMLTransformUtils.fromNode(appsConfigNode,
					new String[]{"appsConfig", PortalAppType.class.getSimpleName(),
							AppDefaultPermission.class.getSimpleName(),
							PortalAppType.class.getSimpleName(),
							AppDefaultPermission.PermissionType.class.getSimpleName()},
					new Class[]{AppsConfig.class, PortalAppType.class,
							AppDefaultPermission.class, PortalAppType.class, AppDefaultPermission.PermissionType.class});

			if (appsConfig.newResourceDefaultPermission == null) {
				appsConfig.newResourceDefaultPermission = new ArrayList<>();
			} else {
				// Removal goes through the iterator so the list can be filtered in place. For
				// example, an entry with DATAVIZ and PUBLIC_EDIT is kept, while one with no app
				// type is dropped.
				Iterator<AppDefaultPermission> iterator = appsConfig.newResourceDefaultPermission.iterator();
				while (iterator.hasNext()) {
					AppDefaultPermission appDefaultPermission = iterator.next();
					//移除无应用类型、MAPSTYLER，以及除DATAVIZ、APPBUILDER外的PUBLIC_EDIT权限
					if (appDefaultPermission.portalAppType != null
							&& appDefaultPermission.portalAppType != PortalAppType.MAPSTYLER
							&& (appDefaultPermission.permissionType != AppDefaultPermission.PermissionType.PUBLIC_EDIT
									|| appDefaultPermission.portalAppType == PortalAppType.DATAVIZ
									|| appDefaultPermission.portalAppType == PortalAppType.APPBUILDER)) {
						continue;
					}
					iterator.remove();
				}
			}
			// Both collections end non-null on every path here, and are empty when not configured.
			if (appsConfig.editableAppsLimitToAdmin == null) {
				appsConfig.editableAppsLimitToAdmin = new PortalAppType[0];
			}
		} else {
			appsConfig = new AppsConfig();
			appsConfig.newResourceDefaultPermission = new ArrayList<>();
			appsConfig.editableAppsLimitToAdmin = new PortalAppType[0];
		}
		setting.appsConfig = appsConfig;
	}

	/**
	 * Reached only when resourceAuditSettings is absent. Each of the three children is optional
	 * and overrides the AppCenterConfig default only if present. auditedAttributes is split on
	 * commas without trimming, so "a,b" gives [a, b] but "a, b" gives [a, " b"]; an empty element
	 * gives an empty array.
	 */
	private void parseAppCenterConfig(Node node, IportalSetting setting) {
		Node appCenterConfigNode = XMLTool.getChildNode(node, APP_CENTER_CONFIG);
		AppCenterConfig appCenterConfig = new AppCenterConfig();

		if (appCenterConfigNode != null) {
			Node enableAuditNode = XMLTool.getChildNode(appCenterConfigNode, ENABLE_AUDIT);
			if (enableAuditNode != null) {
				appCenterConfig.enableAudit = (Boolean) XMLTransformUtils.fromNode(enableAuditNode,
						new String[]{ENABLE_AUDIT}, new Class[]{Boolean.class});
			}
			Node auditedAttributesNode = XMLTool.getChildNode(appCenterConfigNode, AUDITED_ATTRIBUTES);
			if (auditedAttributesNode != null) {
				String auditedAttributes =
						(String) XMLTransformUtils.fromNode(auditedAttributesNode, new String[]{AUDITED_ATTRIBUTES}, new Class[]{String.class});
				if (StringUtils.isNotEmpty(auditedAttributes)) {
					appCenterConfig.auditedAttributes = auditedAttributes.split(",");
				} else {
					appCenterConfig.auditedAttributes = new String[0];
				}
			}
			Node auditAllAttributesNode = XMLTool.getChildNode(appCenterConfigNode, AUDIT_ALL_ATTRIBUTES);
			if (auditAllAttributesNode != null) {
				appCenterConfig.auditAllAttributes = (Boolean) XMLTransformUtils.fromNode(auditAllAttributesNode,
						new String[]{AUDIT_ALL_ATTRIBUTES}, new Class[]{Boolean.class});
			}
		}
		setting.appCenterConfig = appCenterConfig;
	}

	/**
	 * trustAllHttpsCertificates is false unless the element sets it.
	 */
	private void parseHttpsConfig(Node node, IportalSetting setting) {
		Node httpsConfigNode = XMLTool.getChildNode(node, HTTPS_CONFIG);
		HttpsConfig httpsConfig = null;
		if (httpsConfigNode == null) {
			httpsConfig = new HttpsConfig();
			httpsConfig.trustAllHttpsCertificates = false;
		} else {
			Object retObject = XMLTransformUtils.fromNode(httpsConfigNode, new String[]{HTTPS_CONFIG}, new Class[]{HttpsConfig.class});
			if (retObject instanceof HttpsConfig) {
				httpsConfig = (HttpsConfig) retObject;
			}
		}
		setting.httpsConfig = httpsConfig;
	}

    /**
     * A missing element gives a default-constructed IportalKeyConfig; a present element that does
     * not bind leaves the field null.
     */
    private void parseKeyConfig(Node node, IportalSetting setting) {
		Node keyConfigNode = XMLTool.getChildNode(node, KEY_CONFIG);
		IportalKeyConfig keyConfig = null;
		if (keyConfigNode == null) {
			keyConfig = new IportalKeyConfig();
		} else {
			Object retObject = XMLTransformUtils.fromNode(keyConfigNode, new String[]{KEY_CONFIG}, new Class[]{IportalKeyConfig.class});
			if (retObject instanceof IportalKeyConfig) {
				keyConfig = (IportalKeyConfig) retObject;
			}
		}
		setting.keyConfig = keyConfig;
	}

	/**
	 * Same handling as keyConfig: missing means default-constructed, unbindable means null.
	 */
	private void parseWebPrintingConfig(Node node, IportalSetting setting) {
		Node webPrintingConfigNode = XMLTool.getChildNode(node, WEB_PRINTING_CONFIG);
		IportalWebPrintingConfig webPrintingConfig = null;
		if (webPrintingConfigNode == null) {
			webPrintingConfig = new IportalWebPrintingConfig();
		} else {
			Object retObject = XMLTransformUtils.fromNode(webPrintingConfigNode, new String[]{WEB_PRINTING_CONFIG}, new Class[]{IportalWebPrintingConfig.class});
			if (retObject instanceof IportalWebPrintingConfig) {
				webPrintingConfig = (IportalWebPrintingConfig) retObject;
			}
		}
		setting.webPrintingConfig = webPrintingConfig;
	}

	/**
	 * Missing means default-constructed; a present element that does not bind leaves
	 * clientSideKeycloakConfig null.
	 */
	private void parseClientSideKeycloakConfig(Node node, IportalSetting setting) {
		Node clientSideKeycloakConfigNode = XMLTool.getChildNode(node, CLIENT_SIDE_KEYCLOAK_CONFIG);
		IportalClientSideKeycloakConfig clientSideKeycloakConfig = null;
		if( clientSideKeycloakConfigNode == null ) {
			clientSideKeycloakConfig = new IportalClientSideKeycloakConfig();
		} else {
			Object retObject = XMLTransformUtils.fromNode(clientSideKeycloakConfigNode, new String[]{CLIENT_SIDE_KEYCLOAK_CONFIG}, new Class[]{IportalClientSideKeycloakConfig.class});
			if ( retObject instanceof IportalClientSideKeycloakConfig ) {
				clientSideKeycloakConfig = ( IportalClientSideKeycloakConfig ) retObject;
			}
		}

		setting.clientSideKeycloakConfig = clientSideKeycloakConfig;
	}

	/**
	 * Unlike the simpler sections, a failed binding also falls back to a default here.
	 * captchaConfig and its length and expire are always filled; for example, a captchaConfig that
	 * gives only length 6 keeps 6 and gets expire 120.
	 */
	private void parseLoginSetting(Node node, IportalSetting setting) {
		Node loginSettingNode = XMLTool.getChildNode(node, LOGIN_SETTING);
		IportalLoginSetting loginSetting = null;
		if (loginSettingNode == null) {
			loginSetting = new IportalLoginSetting();
		} else {
			Object retObject = XMLTransformUtils.fromNode(loginSettingNode, new String[]{LOGIN_SETTING}, new Class[]{IportalLoginSetting.class});
			if (retObject instanceof IportalLoginSetting) {
				loginSetting = (IportalLoginSetting) retObject;
			}
		}

		loginSetting = loginSetting == null ? new IportalLoginSetting() : loginSetting;
		loginSetting.captchaConfig = loginSetting.captchaConfig == null ? new IportalCaptchaConfig() : loginSetting.captchaConfig;
		loginSetting.captchaConfig.length = loginSetting.captchaConfig.length == null ? 4 : loginSetting.captchaConfig.length;
		loginSetting.captchaConfig.expire = loginSetting.captchaConfig.expire == null ? 120 : loginSetting.captchaConfig.expire;

		setting.loginSetting = loginSetting;
	}

	/**
	 * <p>
	 * 校验SMTP服务器配置是否完整，发件人地址是否为合法的E-mail地址。
	 * </p>
	 */
	private boolean isValidSmtpServer(IportalSMTPServer smtpServer) {
		if (smtpServer == null) {
			return false;
		} else if (StringUtils.isEmpty(smtpServer.host) || smtpServer.port < 1 || smtpServer.secureConnection == null) {
			return false;
		} else if (StringUtils.isEmpty(smtpServer.userName) || StringUtils.isEmpty(smtpServer.password) ||
				StringUtils.isEmpty(smtpServer.senderAddr)) {
			return false;
		} else {
			// matches requires the whole address to fit: word characters with optional
			// dot-separated parts, then "@", a word, then one to three dot suffixes of 2 to 8 word
			// characters each. Hyphens are not word characters, so a hyphenated domain fails.
			String regex = "\\w+(\\.\\w+)*@\\w+(\\.\\w{2,8}){1,3}";
			return smtpServer.senderAddr.matches(regex);

		}
	}

	/**
	 * A missing element gives a default-constructed ThirdPartyServiceCatalogConfig; a present
	 * element that does not bind leaves the field null.
	 */
	private void parseThirdPartyServiceCatalogConfig(Node node, IportalSetting setting) {
		Node thirdPartyServiceCatalogConfigNode = XMLTool.getChildNode(node, THIRD_PARTY_SERVICE_CATALOG_CONFIG);
		ThirdPartyServiceCatalogConfig thirdPartyServiceCatalogConfig = null;
		if (thirdPartyServiceCatalogConfigNode == null) {
			thirdPartyServiceCatalogConfig = new ThirdPartyServiceCatalogConfig();
		} else {
			Object retObject = XMLTransformUtils.fromNode(thirdPartyServiceCatalogConfigNode, new String[]{THIRD_PARTY_SERVICE_CATALOG_CONFIG}, new Class[]{ThirdPartyServiceCatalogConfig.class});
			if (retObject instanceof ThirdPartyServiceCatalogConfig) {
				thirdPartyServiceCatalogConfig = (ThirdPartyServiceCatalogConfig) retObject;
			}
		}
		setting.thirdPartyServiceCatalogConfig = thirdPartyServiceCatalogConfig;
	}

	/**
	 * Each of the five request configs is defaulted separately, so a file that sets only one keeps
	 * it while the others get their own connect timeouts. Those are 5 s for default requests, 10 s
	 * for hosted server requests, 180 s for data catalog requests, and 10 s each for data science
	 * and search requests. Only connectTimeout is set on these defaults.
	 */
	private void parseInnerRequestConfig(Node node, IportalSetting setting) {
		Node innerRequestConfigNode = XMLTool.getChildNode(node, INNER_REQUEST_CONFIG);
		IportalInnerRequestConfig innerRequestConfig = null;
		if (innerRequestConfigNode != null) {
			Object retObject = XMLTransformUtils.fromNode(innerRequestConfigNode, new String[]{INNER_REQUEST_CONFIG}, new Class[]{IportalInnerRequestConfig.class});
			if (retObject instanceof IportalInnerRequestConfig) {
				innerRequestConfig = (IportalInnerRequestConfig) retObject;
			}
		}

		if (innerRequestConfig == null) {
			innerRequestConfig = new IportalInnerRequestConfig();
		}

		if (innerRequestConfig.defaultRequestConfig == null) {
			innerRequestConfig.defaultRequestConfig = new IportalRequestConfig();
			innerRequestConfig.defaultRequestConfig.connectTimeout = 5 * 1000;// 5秒连接超时
		}

		if (innerRequestConfig.hostedServerRequestConfig == null) {
			innerRequestConfig.hostedServerRequestConfig = new IportalRequestConfig();
			innerRequestConfig.hostedServerRequestConfig.connectTimeout = 10 * 1000;// 10秒连接超时
		}

		if (innerRequestConfig.datacatalogRequestConfig == null) {
			innerRequestConfig.datacatalogRequestConfig = new IportalRequestConfig();
			// 180秒连接超时
			innerRequestConfig.datacatalogRequestConfig.connectTimeout = 180 * 1000;
		}

		if (innerRequestConfig.dataScienceRequestConfig == null) {
			innerRequestConfig.dataScienceRequestConfig = new IportalRequestConfig();
			innerRequestConfig.dataScienceRequestConfig.connectTimeout = 10 * 1000;// 10秒连接超时
		}

		if (innerRequestConfig.searchRequestConfig == null) {
			innerRequestConfig.searchRequestConfig = new IportalRequestConfig();
			innerRequestConfig.searchRequestConfig.connectTimeout = 10 * 1000;// 10秒连接超时
		}

		setting.innerRequestConfig = innerRequestConfig;
	}

	/**
	 * Authorizers default to OWNER_ONLY whether the element is missing, fails to bind, or omits
	 * them.
	 */
	private void parseResourceAuthorizationSetting(Node node, IportalSetting setting) {
		Node resourceAuthorizationSettingNode = XMLTool.getChildNode(node, RESOURCE_AUTHORIZATION_SETTING);
		ResourceAuthorizationSetting resourceAuthorizationSetting = null;
		if (resourceAuthorizationSettingNode != null) {
			Object retObject = XMLTransformUtils.fromNode(resourceAuthorizationSettingNode, new String[]{RESOURCE_AUTHORIZATION_SETTING, "authorizers"},
					new Class[]{ResourceAuthorizationSetting.class, ResourceAuthorizationSetting.Authorizer.class});
			if (retObject instanceof ResourceAuthorizationSetting) {
				resourceAuthorizationSetting = (ResourceAuthorizationSetting) retObject;
			}
		}

		if (resourceAuthorizationSetting == null) {
			resourceAuthorizationSetting = new ResourceAuthorizationSetting();
		}

		if (resourceAuthorizationSetting.authorizers == null) {
			resourceAuthorizationSetting.authorizers = ResourceAuthorizationSetting.Authorizer.OWNER_ONLY;
		}

		setting.resourceAuthorizationSetting = resourceAuthorizationSetting;
	}

	/**
	 * 读取安全设置，不存在时创建默认配置
	 */
	private void parseSecuritySetting(Node node, IportalSetting setting) {
		Node securitySettingNode = XMLTool.getChildNode(node, SECURITY_SETTING);
		IportalSecuritySetting securitySetting = null;
		if ( securitySettingNode != null ) {
			Object retObject = XMLTransformUtils.fromNode(securitySettingNode, new String[]{SECURITY_SETTING,
							"searchUserSuggestionMode"}, new Class[]{IportalSecuritySetting.class,
							IportalSecuritySetting.IportalSearchUserSuggestionMode.class});
			if (retObject instanceof IportalSecuritySetting) {
				securitySetting = (IportalSecuritySetting) retObject;
			}
		}

		// 读取失败则初始化
		if (securitySetting == null) {
			securitySetting = new IportalSecuritySetting();
		}

		// Falls back to PRECISE even for a parsed setting that omits searchUserSuggestionMode.
		if (securitySetting.searchUserSuggestionMode == null) {
			securitySetting.searchUserSuggestionMode = IportalSecuritySetting.IportalSearchUserSuggestionMode.PRECISE;
		}

		setting.securitySetting = securitySetting;
	}

	/**
	 * Without the element, three defaults are used: -1 for published services and 500 each for
	 * download and upload file size. With it, each resourceQuota child is checked. One with no
	 * quotaType or no maxQuota is removed from the DOM, an invalid maxQuota is rewritten to -1,
	 * and a repeated quotaType is not added. Any of these sets needUpdate, and the repaired
	 * document is saved at the end.
	 */
	protected void parseResourceQuota(Node iportalConfigNode, IportalSetting iportalSetting) {
		Node resourceQuotaNode = XMLTool.getChildNode(iportalConfigNode, DEFAULT_USER_RESOURCE_QUOTAS);
		IportalResourceQuota iportalResourceQuota = null;
		boolean needUpdate = false;
		//节点不存在时使用默认配额
		if (resourceQuotaNode == null) {
			iportalResourceQuota = new IportalResourceQuota();
			ResourceQuota publishedServiceQuota = new ResourceQuota();
			publishedServiceQuota.quotaType = QuotaType.PUBLISHED_SERVICE;
			publishedServiceQuota.maxQuota = -1L;
			ResourceQuota downloadFileQuota = new ResourceQuota(500L, QuotaType.WEB_SFS_DOWNLOAD_FILE_SIZE);
			ResourceQuota uploadFileQuota = new ResourceQuota(500L, QuotaType.WEB_SFS_UPLOAD_FILE_SIZE);
			iportalResourceQuota.resourceQuota =new ArrayList<>(Arrays.asList(publishedServiceQuota, downloadFileQuota, uploadFileQuota));
		} else {
			Node[] resourceQuotasNode =  XMLTool.getChildNodes(resourceQuotaNode, RESOURCE_QUOTA);
			iportalResourceQuota = new IportalResourceQuota();
			iportalResourceQuota.resourceQuota = new ArrayList<>();
			if(resourceQuotasNode!=null){
				// Iteration is over a Node array, whose length does not change when nodes are
				// removed from the DOM inside the loop.
				for (Node node : resourceQuotasNode) {
					ResourceQuota resourceQuota = new ResourceQuota();
					NodeList nodeList = node.getChildNodes();
					String quotaType = getQuotaType(nodeList);

					String maxQuota = "";
					// 皆为非空校验
					if (StringUtils.isEmpty(quotaType) || nodeList == null) {
						node.getParentNode().removeChild(node);
						LOGGER.warn("The node configuration is incomplete and has been deleted!");
						needUpdate = true;
						continue;
					} else {
						// Takes the first child that yields a non-empty maxQuota. parseQuotaNode
						// has already rewritten an invalid value to -1 in the DOM, so the fromNode
						// binding below sees -1.
						for (int i = 0; i < nodeList.getLength(); i++) {
							Map<String, Object> quotaMap = parseQuotaNode(nodeList.item(i), quotaType);
							if (quotaMap != null && StringUtils.isNotEmpty((String)quotaMap.get("maxQuota"))) {
								maxQuota = (String) quotaMap.get("maxQuota");
								//flag为true,表示需要更新配置文件中的配置
								if ((boolean) quotaMap.get("flag")) {
									needUpdate = true;
								}
								break;
							}
						}
						//校验结果还为空
						if (StringUtils.isEmpty(maxQuota)) {
							node.getParentNode().removeChild(node);
							needUpdate = true;
							LOGGER.warn("DefaultUserResourceQuotas node has an illegal child node. The node has been deleted and the quota has been restored to default value!");
							continue;
						} else {
							// Binding reads the possibly repaired node. An entry whose quotaType
							// is already in the list is skipped and needUpdate is set. If binding
							// does not return a ResourceQuota, the empty ResourceQuota created at
							// the top of the loop is added instead.
							Object retObject = XMLTransformUtils.fromNode(node, RESOURCE_QUOTA, ResourceQuota.class);
							if (retObject instanceof ResourceQuota) {
								resourceQuota = (ResourceQuota) retObject;
								ResourceQuota finalResourceQuota = resourceQuota;
								long count = iportalResourceQuota.resourceQuota.stream().filter(resource -> resource.quotaType==finalResourceQuota.quotaType).count();
								if (count==1) {
									LOGGER.warn("DefaultUserResourceQuotas node has an illegal child node. The node has been deleted and the quota has been restored to default value!");
									needUpdate = true;
									continue;
								}
							}
							iportalResourceQuota.resourceQuota.add(resourceQuota);
						}
					}
				}
				// Download and upload size quotas are guaranteed afterwards, each back-filled with
				// 500 when missing; PUBLISHED_SERVICE is not back-filled. For example, a file with
				// only PUBLISHED_SERVICE 10 gives [PUBLISHED_SERVICE 10, download 500, upload
				// 500], and the back-fill alone does not set needUpdate. A new stream is taken for
				// the second check because noneMatch consumes the first.
				Stream<ResourceQuota> stream = iportalResourceQuota.resourceQuota.stream();
				boolean match = stream.noneMatch(resourceQuota -> resourceQuota.quotaType == QuotaType.WEB_SFS_DOWNLOAD_FILE_SIZE);
				if (match) {
					iportalResourceQuota.resourceQuota.add(new ResourceQuota(500L, QuotaType.WEB_SFS_DOWNLOAD_FILE_SIZE));
				}
				stream = iportalResourceQuota.resourceQuota.stream();
				match = stream.noneMatch(resourceQuota -> resourceQuota.quotaType == QuotaType.WEB_SFS_UPLOAD_FILE_SIZE);
				if (match) {
					iportalResourceQuota.resourceQuota.add(new ResourceQuota(500L, QuotaType.WEB_SFS_UPLOAD_FILE_SIZE));
				}
			}

		}

		iportalSetting.resourceQuota = iportalResourceQuota;
		//配置有修改时保存配置文件
		saveConfigIfChanged(needUpdate, iportalConfigNode);
	}

	/**
	 * 从子节点获取配额的类型
	 */
	private String getQuotaType(NodeList nodeList) {
		String quotaType = "";
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				// If several quotaType children exist, the last one's text wins. None gives the
				// empty string, which the caller treats as an incomplete node.
				if ("quotaType".equals(nodeList.item(i).getNodeName())) {
					//判断quotaType不能为空
					quotaType = nodeList.item(i)==null?"": nodeList.item(i).getTextContent();
				}
			}
		}
		return quotaType;
	}

	/**
	 * 校验maxQuota节点的配额，非数字或小于-1时恢复为-1并标记需要更新配置
	 */
	private Map<String, Object> parseQuotaNode(Node item, String quotaType) {
		String maxQuota = "";
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("flag", false);
		// A child that is not maxQuota returns an empty maxQuota and flag false, which the caller
		// passes over. The lower bound is inclusive, so "-1" and "0" pass unchanged, while "-5" or
		// "abc" are restored to -1 with flag true.
		if ("maxQuota".equals(item.getNodeName())) {
			maxQuota = item.getTextContent();
			LongConverter longConverter = new LongConverter();
			try {
				Long quota = (Long) longConverter.fromString(maxQuota);
				// Values below -1 are sent into the same catch as unparsable text by throwing
				// NumberFormatException.
				if (quota < -1) {
					throw new NumberFormatException("max quota should greater than -1!");
				}
			} catch (NumberFormatException e) {
				LOGGER.warn(quotaType+" max quota is "+ maxQuota +".Restore to the default value(-1)!");
				// The repair is written into the DOM node itself, so saving the document persists
				// -1 and the later binding reads it.
				item.setTextContent("-1");
				resultMap.put("maxQuota","-1");
				resultMap.put("flag",true);
				maxQuota="-1";
			}
		}
		resultMap.put("maxQuota", maxQuota);
		return resultMap;
	}

	/**
	 * Writes the whole owner document, including any quota repairs, over the file named by the
	 * inherited configName. Nothing is written when no repair happened.
	 */
	private void saveConfigIfChanged(boolean needUpdate, Node iportalConfigNode) {
		if (needUpdate) {
			XMLTool.save(iportalConfigNode.getOwnerDocument(), new File(configName));
		}
	}

	/**
	 * A missing element gives a default-constructed ResourceAccessRecordCleanupSetting; a present
	 * element that does not bind leaves the field null.
	 */
	private void parseAccessRecordCleanupSetting(Node node, IportalSetting setting) {
		Node accessRecordCleanupSettingNode = XMLTool.getChildNode(node, ACCESS_RECORD_CLEANUP_SETTING);
		ResourceAccessRecordCleanupSetting accessRecordCleanupSetting = null;
		if (accessRecordCleanupSettingNode == null) {
			accessRecordCleanupSetting = new ResourceAccessRecordCleanupSetting();
		} else {
			Object retObject = XMLTransformUtils.fromNode(accessRecordCleanupSettingNode, new String[]{ACCESS_RECORD_CLEANUP_SETTING}, new Class[]{ResourceAccessRecordCleanupSetting.class});

			if (retObject instanceof ResourceAccessRecordCleanupSetting) {
				accessRecordCleanupSetting = (ResourceAccessRecordCleanupSetting) retObject;
			}
		}
		setting.accessRecordCleanupSetting = accessRecordCleanupSetting;
	}
	/**
	 * Static and self-contained. A bound setting with a blank secretKey is discarded, and
	 * compareAndSet then installs a new setting that carries RANDOM_SENSITIVE_INFO_SECRET_KEY. The
	 * result is therefore never null and always has a non-blank key. The replacement object is
	 * constructed even when compareAndSet does not use it.
	 */
	private static void parseSensitiveInfoSetting(Node node, IportalSetting setting) {
		Node sensitiveInfoSettingNode = XMLTool.getChildNode(node, SENSITIVE_INFO_SETTING);
		AtomicReference<IportalSensitiveInfoSetting> informationSettingAtomicReference = new AtomicReference<>();
		Optional.ofNullable(sensitiveInfoSettingNode).ifPresent(infoSetting -> {
			Object sensitiveInfoSettingObj = XMLTransformUtils.fromNode(sensitiveInfoSettingNode, new String[]{SENSITIVE_INFO_SETTING}, new Class[]{IportalSensitiveInfoSetting.class});
			if (sensitiveInfoSettingObj instanceof IportalSensitiveInfoSetting) {
				informationSettingAtomicReference.set((IportalSensitiveInfoSetting) sensitiveInfoSettingObj);
				if(StringUtils.isBlank(informationSettingAtomicReference.get().secretKey)){
					informationSettingAtomicReference.set(null);
				}
			}
		});
		// 配置不存在重新生成一个
		informationSettingAtomicReference.compareAndSet(null,  new IportalSensitiveInfoSetting(RANDOM_SENSITIVE_INFO_SECRET_KEY));

		setting.iportalSensitiveInfoSetting = informationSettingAtomicReference.get();
	}

}
