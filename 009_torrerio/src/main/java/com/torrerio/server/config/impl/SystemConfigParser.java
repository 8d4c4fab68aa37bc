/*
 * Reads the server's XML configuration document into typed settings objects that are held in
 * fields and handed out by getters. parse loads the document once and then runs one loader per
 * section in a fixed order; the properties map is filled first because the session settings read
 * their login-handling values from it. Most loaders find an element, convert it with
 * XMLTransformUtils.fromNode, and fall back to a newly built default when the element is missing
 * or converts to another type. Others read single child elements through the getTextOrDefault,
 * getIntOrDefault and getBooleanOrDefault helpers. Some loaders also change static state outside
 * this object: Tool's cluster service check flag, ServerLicenseChecker's license server, and the
 * class-wide repository warning flag.
 */
package com.torrerio.server.config.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.BuildInSessionSetting;
import com.torrerio.server.config.CaptchaConfig;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.EncryptionSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.LoggedInAnotherPlaceProcessingStrategy;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthConfigForAIM;
import com.torrerio.server.config.PasswordProtectedSetting;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceStorageType;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.config.SessionType;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.log.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 系统配置文件解析器
 */
public class SystemConfigParser extends ConfigParser {
    /*
    * 配置属性是否允许重复登录的属性
    */
    protected static final String PROPERTY_NAME_CHECK_LOGGEDIN_ANOTHER_PLACE = "checkLoggedInAnotherPlace";
    /**
     * Name of the entry in the properties map that supplies the login strategy when a session
     * element has no such child. readLoggedInAnotherPlaceStrategy resolves it by exact enum
     * constant name.
     */
    protected static final String PROPERTY_NAME_LOGGED_IN_ANOTHER_PLACE_PROCESSING_STRATEGY = "loggedInAnotherPlaceProcessingStrategy";
    /**
     * Environment key read by loadClusterConfig. The reporter built from the master's TCP address
     * is added only when this variable's value equals "false", ignoring case. An unset variable
     * leaves the reporters as they are.
     */
    protected static final String ENV_DISABLE_REPORTER_FROM_ENV = "disableReporterFromEnv";
    /**
     * Suffix matched by getEnvValue against lower-cased variable names, so a variable with any
     * prefix before this text supplies the master's address. The port suffix on the next line is
     * matched the same way.
     */
    protected static final String ENV_NAME_MASTER_TCP_ADDR = "_TCP_ADDR";
    protected static final String ENV_NAME_MASTER_TCT_PORT = "_TCP_PORT";
    /**
     * Element names looked up by the loaders. management and security also form the start of the
     * path for the SecuritySetting, storage, session and encryption elements that
     * loadSecuritySetting reads.
     */
    protected static final String NODENAME_MANAGEMENT = "management";
    protected static final String NODENAME_MULTIWORKERS = "multiworkers";
    protected static final String NODENAME_CLOUDLICENSESETTING = "cloudlicensesetting";
    protected static final String NODENAME_BSLICENSESETTING = "bslicenseSetting";
    protected static final String NODENAME_EDULICENSESETTING = "edulicensesetting";
    protected static final String NODENAME_UPLOADFILESETTING = "uploadFileSetting";
    protected static final String NODENAME_LICENSEMODE = "licenseMode";
    protected static final String NODENAME_ISERVERLICENSETTING = "license";
    protected static final String NODENAME_SPARKPROCESSING = "processing";
    protected static final String NODENAME_SPARKSERVERSETTING = "spark";
    protected static final String NODENAME_REPOSITORY = "repository";
    protected static final String NODENAME_SECURITY = "security";
    protected static final String NODENAME_SECURITY_STORAGE = "storage";
    protected static final String NODENAME_SECURITY_ENCRYPTION = "encryption";
    protected static final String NODENAME_SESSION_SETTING = "session";
    protected static final String NODENAME_GIS_SITE = "gisSite";
    /**
     * Resource paths passed to ServiceDiscovery in loadClusterConfig. Each parse replaces
     * serviceFilters and defaultServiceFilters with whatever is discovered under these paths.
     */
    private static final String clusterFiltersPath = "META-INF/extensions/cluster/filters";
    private static final String clusterDefaultFiltersPath = "META-INF/extensions/cluster/defaultfilters";
    /**
     * Attribute that names the concrete class for the storage, encryption, session and repository
     * elements. The next constant is the name of the repository's setting child element.
     */
    private static final String classAttributeName = "class";
    private static final String configNodeName = "config";
    /**
     * Custom name-value pairs taken from the first properties element in the document.
     * loadProperties keeps the first value for each name, and parse fills the map before any other
     * loader reads it.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    //服务查询配置信息
    private MetaInfo metaInfo;
    //地址及占用端口信息
    private List<HostInfo> hostInfos;
    //安全配置信息
    private SecuritySetting securitySetting;
    //mobile配置
    private MobileAccessInfo mobileAccessInfo;
    /**
     * Null when there is no iExpressLicenseServer element or when that element has no element
     * children. Otherwise it holds the text of the last element child.
     */
    private IExpressServerInfo iExpressServerInfo;
    //集群服务配置信息
    private ClusterServiceConfig clusterServiceConfig;
    //集群配置信息
    private ClusterSetting clusterSetting;
    /**
     * Never null after parse, because loadHarLog stores a fresh config whether or not a harLog
     * element exists.
     */
    private HarLogConfig harLogConfig;
    private QueryFilterConfig queryFilterConfig;
    //集群报告者配置信息
    private List<ReporterSetting> clusterReporters = new ArrayList<ReporterSetting>();
    //集群服务token信息
    private String clusterServiceToken;
    //集群成员配置信息
    private List<ClusterMemberInfo> clusterMemberInfos = new ArrayList<ClusterMemberInfo>();
    /**
     * Assigned the result of service discovery on each parse, replacing the previous list rather
     * than adding to it.
     */
    private List<ClusterServiceFilterTypeInfo> serviceFilters = new ArrayList<ClusterServiceFilterTypeInfo>();
    private List<ClusterServiceFilterTypeInfo> defaultServiceFilters = new ArrayList<ClusterServiceFilterTypeInfo>();
    /**
     * Both lists are cleared and refilled on each parse. getStorageSettings and getOAuthConfigs
     * return these lists themselves, not copies.
     */
    private List<StorageSetting> storageSettings = new ArrayList<StorageSetting>();
    private List<OAuthConfig> oAuthConfigs = new ArrayList<OAuthConfig>();
    //OAuth元信息，取自 oAuthMetas 下的第一个节点
    private String oAuthMetas;

    /**
     * Kept private. Callers only receive a new ClusterControllableSetting built from it.
     */
    private ClusterControllableSetting controllableSetting;

    private ScheduledRestartSetting scheduledRestartSetting;
    private ScheduledBackupSetting scheduledBackupSetting;
    //消息队列设置。
    private MessageQueueConfig messageQueueConfig;
    private EmailNotifierSetting emailNotifierSetting;
    private ProxyAliasesSetting proxyAliasesSetting;
    /**
     * Holds the non-empty text of instanceAccessDB, or otherwise a SQLite connect string for a
     * file in the logs directory.
     */
    private String instanceAccessDBConnectString;
    private PerformanceStatisticsSetting performanceStatisticsSetting;
    private RelayServiceSetting relayServiceSetting;
    private ProxyNetworkSegmentConfig proxyNetworkSegmentConfig;
    private RepositoryConfig repositoryConfig;

    //多工作组
    private MultiWorkerSetting multiWorkerSetting;
    //云许可
    private CloudLicenseSetting cloudLicenseSetting;
    //spark分析任务配置
    private DistributeAnalysisSetting distributeAnalysisSetting;
    //spark服务器配置
    private SparkServerSetting sparkServerSetting;
    /**
     * Like the multi-worker, cloud, analysis and Spark settings above, this field is null until
     * its element is parsed. Its loader assigns it only after a successful conversion, so when the
     * element is missing the value from an earlier parse stays.
     */
    private ClassicLicenseSetting classicLicenseSetting;
    /**
     * Used when the server element has no serviceLanguage child. A configured value is lower-cased
     * but not trimmed.
     */
    private String serviceLanguage = "chinese";
    /**
     * Static and volatile, so one flag serves every parser instance. After warnRepositoryCollision
     * has logged once, later parses in the same class loader log nothing.
     */
    private static volatile boolean repositoryWarned = true;
    private ServiceStorageInfo serviceStorageInfo;
    //服务实例管理配置
    private ServiceInstanceManager serviceInstanceManager;
    /**
     * Set to an MQInfo with enabled false when messsageQueueSetting is missing; otherwise it holds
     * the converted object.
     */
    private MQInfo mqInfo;
    private WebLicenseSetting webLicenseSetting;
    /**
     * Holds the value of the licenseMode element itself. It is separate from the licenseMode that
     * each license loader writes onto its own settings object.
     */
    private LicenseMode licenseMode;
    private EduLicenseSetting eduLicenseSetting;
    private UploadFileSetting uploadFileSetting;
    /**
     * Dependency service detection settings. When the period, timeout or threshold child is
     * missing, that value is refilled from a newly constructed config.
     */
    private DependencyServiceDetectionConfig dspConfig;
    private GISSiteConfig gisSiteConfig;

    /**
     * Only hands the file to ConfigParser. parse must run before the getters return loaded values;
     * until then the fields hold their initializers or null.
     */
    public SystemConfigParser(File xmlFile) {
        super(xmlFile);
    }

    @Override
    public void parse() throws InvalidConfigException {
        // The loaders below write into this object's fields in this order. Calling parse again
        // reads every section again; fields whose loader assigns only on success keep their
        // earlier values when their element has been removed.
        Document doc = loadDocument();
        loadProperties(doc);//在其他配置加载前加载自定义的属性，session配置会用到这些属性
        // Cluster settings are read before hosts and security. loadClusterConfig also resets
        // Tool's static cluster service check flag, so that flag reflects the latest parse.
        loadMetaInfo(doc);
        loadClusterConfig(doc);
        loadHostInfos(doc);
        loadSecuritySetting(doc);
        loadMobileAccess(doc);
        loadStorageSettings(doc);
        loadOAuthConfigs(doc);
        loadOAuthMetas(doc);
        loadServiceLanguage(doc);
        // Besides filling iExpressServerInfo, this loader pushes each address it finds into
        // ServerLicenseChecker.
        loadIExpressServer(doc);
        loadHarLog(doc);
        loadQueryFilter(doc);
        loadScheduledRestart(doc);
        loadScheduledBackup(doc);
        loadMessageQueue(doc);
        loadEmailNotifier(doc);
        loadProxyAliases(doc);
        loadInstanceAccessDB(doc);
        loadPerformanceStatistics(doc);
        loadRelayService(doc);
        loadProxyNetworkSegment(doc);
        loadMultiWorkers(doc);
        loadCloudLicense(doc);
        loadDistributeAnalysis(doc);
        loadSpark(doc);
        // Also runs the duplicate repository warning, which logs at most once per class loader.
        loadRepository(doc);
        loadClassicLicense(doc);
        loadServiceStorage(doc);
        loadServiceInstanceManager(doc);
        loadMQInfo(doc);
        loadWebLicenseSetting(doc);
        loadLicenseMode(doc);
        loadEduLicense(doc);
        loadUploadFileSetting(doc);
        loadDependencyServiceDetection(doc);
        loadGisSite(doc);
    }

    /**
     * 获取服务存储信息
     *
     * @return
     */
    public ServiceStorageInfo getServiceStorageInfo() {
        return serviceStorageInfo;
    }

    /**
     * 获取服务实例管理配置信息
     *
     * @return
     */
    public ServiceInstanceManager getServiceInstanceManager() {
        return serviceInstanceManager;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public MQInfo getMQInfo() {
        return mqInfo;
    }

    public List<HostInfo> getHostInfos() {
        return hostInfos;
    }

    /**
     * This getter and getSecuritySettingBeforeDecrypt return the same stored object. This one
     * passes it to SensitiveFieldUtil.decrypt first, on every call.
     */
    public SecuritySetting getSecuritySetting() {
        SensitiveFieldUtil.decrypt(securitySetting);
        return securitySetting;
    }

    public SecuritySetting getSecuritySettingBeforeDecrypt() {
        return securitySetting;
    }

    public ClusterServiceConfig getClusterServiceConfig() {
        return this.clusterServiceConfig;
    }

    public ClusterSetting getClusterSetting() {
        return clusterSetting;
    }

    public List<ClusterMemberInfo> getClusterMemberInfos() {
        // Returns a shallow copy. Callers can change the returned list without touching the
        // parser's list, but the element objects are shared. The reporter and filter getters below
        // copy in the same way.
        return new ArrayList<ClusterMemberInfo>(this.clusterMemberInfos);
    }

    public List<ReporterSetting> getClusterReporters() {
        // Includes the reporter built from the environment when loadClusterConfig added one. The
        // reporter lists stored in clusterServiceConfig and clusterSetting were copied before that
        // step and never contain it.
        return new ArrayList<ReporterSetting>(clusterReporters);
    }

    public String getClusterServiceToken() {
        // The token is stored as read from the XML and decrypted on each call.
        return StringEncryptionUtil.decrypt(clusterServiceToken);
    }

    public List<ClusterServiceFilterTypeInfo> getServiceFilters() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(serviceFilters);
    }

    public List<ClusterServiceFilterTypeInfo> getDefaultServiceFilters() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(defaultServiceFilters);
    }

    public Map<String, String> getProperties() {
        // Returns a copy of the map, so changes made by callers do not reach the values that the
        // session loader reads.
        return new HashMap<String, String>(properties);
    }

    public MobileAccessInfo getMobileAccessInfo() {
        return mobileAccessInfo;
    }

    public IExpressServerInfo getIExpressServerInfo() {
        return iExpressServerInfo;
    }

    public List<StorageSetting> getStorageSettings() {
        // Returns the live list, which loadStorageSettings clears on the next parse.
        return storageSettings;
    }

    public List<OAuthConfig> getOAuthConfigs() {
        // Contains the plain OAuth configurations first, followed by the OAuthConfigForAIM
        // entries.
        return oAuthConfigs;
    }

    public String getOAuthMetas() {
        return oAuthMetas;
    }

    public String getServiceLanguage() {
        return serviceLanguage;
    }

    public HarLogConfig getHarLogConfig() {
        return harLogConfig;
    }

    public QueryFilterConfig getQueryFilterConfig() {
        return queryFilterConfig;
    }

    public ClusterControllableSetting getControllableSetting() {
        // Builds a new object with the copy constructor on every call.
        return new ClusterControllableSetting(controllableSetting);
    }

    public ScheduledRestartSetting getScheduledRebootSetting() {
        // Never null after parse: a disabled setting stands in when scheduledRestart is missing or
        // converts to another type.
        return scheduledRestartSetting;
    }

    public ScheduledBackupSetting getScheduledBackupSetting() {
        return scheduledBackupSetting;
    }

    public MessageQueueConfig getMessageQueueConfig() {
        // Never null after parse: a disabled MessageQueueConfig stands in when messageQueue is
        // missing or converts to another type.
        return messageQueueConfig;
    }

    public EmailNotifierSetting getEmailNotifierSetting() {
        // Never null after parse, because loadEmailNotifier always stores a new setting.
        return emailNotifierSetting;
    }

    public ProxyAliasesSetting getProxyAliasesSetting() {
        return proxyAliasesSetting;
    }

    public String getInstanceAccessDBConnectString() {
        return instanceAccessDBConnectString;
    }

    public RelayServiceSetting getRelayServiceSetting() {
        return relayServiceSetting;
    }

    public ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig() {
        return proxyNetworkSegmentConfig;
    }

    public MultiWorkerSetting getMultiWorkerSetting() {
        // Null when no multiworkers element has ever converted successfully.
        return multiWorkerSetting;
    }

    public CloudLicenseSetting getCloudLicenseSetting() {
        if (null != this.cloudLicenseSetting) {
            // Decrypts the password in place on the stored object, using the token key from
            // EncryptionManager. Each call overwrites the field with the result of decrypting its
            // current value.
            this.cloudLicenseSetting.password = StringEncryptionUtil.decrypt(this.cloudLicenseSetting.password, EncryptionManager.getInstance().getTokenKey());
        }
        return cloudLicenseSetting;
    }

    public DistributeAnalysisSetting getSparkJobSetting() {
        return distributeAnalysisSetting;
    }

    public SparkServerSetting getSparkServerSetting() {
        return sparkServerSetting;
    }

    public ClassicLicenseSetting getLicenseSetting() {
        return classicLicenseSetting;
    }

    public WebLicenseSetting getWebLicenseSetting() {
        return webLicenseSetting;
    }

    public LicenseMode getLicenseMode() {
        return licenseMode;
    }

    public EduLicenseSetting getEduLicenseSetting() {
        return eduLicenseSetting;
    }

    public GISSiteConfig getGisSiteConfig() {
        // Returned after the decryption that loadGisSite applies when the element is loaded.
        return this.gisSiteConfig;
    }

    private void loadWebLicenseSetting(Document doc) {
        // Writes LicenseMode.WebLicense onto the converted setting. The cloud, edu and classic
        // loaders write their own modes onto their settings in the same way.
        Node webLicenseSettingNode = getNode(doc, "webLicenseSetting");
        if (null != webLicenseSettingNode) {
            Object licenseSettingObj = XMLTransformUtils.fromNode(webLicenseSettingNode, "webLicenseSetting", WebLicenseSetting.class);
            this.webLicenseSetting = (WebLicenseSetting) licenseSettingObj;
            this.webLicenseSetting.licenseMode = LicenseMode.WebLicense;
        }
    }

    private void loadDependencyServiceDetection(Document doc) {
        Node dependencyServiceDetectionNode = getNode(doc, "dependencyServiceDetection");
        if (null != dependencyServiceDetectionNode) {
            dspConfig = (DependencyServiceDetectionConfig) XMLTransformUtils.fromNode(dependencyServiceDetectionNode,
                    "dependencyServiceDetection",
                    DependencyServiceDetectionConfig.class);
            // XStream builds the config without its initializers: a value the element lacks keeps its default
            DependencyServiceDetectionConfig defaults = new DependencyServiceDetectionConfig();
            // Each of the three values falls back to the constructor default only when its child
            // element is missing. A child that is present keeps its converted value, even if that
            // value is 0.
            if (null == XMLTool.getChildNode(dependencyServiceDetectionNode, "periodSeconds")) {
                dspConfig.setPeriodSeconds(defaults.getPeriodSeconds());
            }
            if (null == XMLTool.getChildNode(dependencyServiceDetectionNode, "timeoutSeconds")) {
                dspConfig.setTimeoutSeconds(defaults.getTimeoutSeconds());
            }
            if (null == XMLTool.getChildNode(dependencyServiceDetectionNode, "failureThreshold")) {
                dspConfig.setFailureThreshold(defaults.getFailureThreshold());
            }
        }
    }

    private void loadLicenseMode(Document doc) {
        Node licenseModeNode = getNode(doc, NODENAME_LICENSEMODE);
        if (null != licenseModeNode) {
            // Converts the element's content directly to the LicenseMode enum.
            Object licenseModeObj = XMLTransformUtils.fromNode(licenseModeNode, NODENAME_LICENSEMODE, LicenseMode.class);
            this.licenseMode = (LicenseMode) licenseModeObj;
        }
    }

    private void loadEduLicense(Document doc) {
        Node eduLicenseNode = getNode(doc, NODENAME_EDULICENSESETTING);
        if (null != eduLicenseNode) {
            // fromNode receives element names and classes as parallel arrays, matched by position;
            // here edulicensesetting is converted as EduLicenseSetting. A result of any other type
            // leaves the field unchanged.
            Object edulicenseSettingObj = XMLTransformUtils.fromNode(eduLicenseNode, new String[]{NODENAME_EDULICENSESETTING},
                    new Class[]{EduLicenseSetting.class});
            if (edulicenseSettingObj instanceof EduLicenseSetting) {
                this.eduLicenseSetting = (EduLicenseSetting) edulicenseSettingObj;
                this.eduLicenseSetting.licenseMode = LicenseMode.EduLicense;
            }
        }
    }

    private void loadUploadFileSetting(Document doc) {
        Node uploadFileNode = getNode(doc, NODENAME_UPLOADFILESETTING);
        if (null != uploadFileNode) {
            Object uploadFileObj = XMLTransformUtils.fromNode(uploadFileNode, new String[]{NODENAME_UPLOADFILESETTING},
                    new Class[]{UploadFileSetting.class});
            if (uploadFileObj instanceof UploadFileSetting) {
                this.uploadFileSetting = (UploadFileSetting) uploadFileObj;
            }
        }
    }


    /**
     * 加载消息队列配置
     *
     * @param doc
     */
    private void loadMQInfo(Document doc) {
        // This element name is separate from messageQueue, which loadMessageQueue reads into
        // messageQueueConfig.
        final String messageQueueNodeName = "messsageQueueSetting";
        Node mqInfoNode = getNode(doc, messageQueueNodeName);
        // When the element is missing, a new MQInfo with enabled set to false is stored, not null.
        if (null == mqInfoNode) {
            mqInfo = new MQInfo();
            mqInfo.enabled = false;

        } else {
            mqInfo = (MQInfo) XMLTransformUtils.fromNode(mqInfoNode, messageQueueNodeName, MQInfo.class);
        }
    }

    /**
     * 加载服务的存储信息
     *
     * @param doc
     */
    private void loadServiceStorage(Document doc) {
        final String serviceStorageNodeName = "serviceStorage";
        Node serviceStorageNode = getNode(doc, serviceStorageNodeName);
        // When serviceStorage is missing, services are stored as XML.
        if (null == serviceStorageNode) {
            serviceStorageInfo = new ServiceStorageInfo();
            //默认使用XML
            serviceStorageInfo.type = ServiceStorageType.XML;
        } else {
            serviceStorageInfo = (ServiceStorageInfo) XMLTransformUtils.fromNode(serviceStorageNode, serviceStorageNodeName
                    , ServiceStorageInfo.class);
            // XStream builds the info without its initializers, so a patrolTime the XML lacks is 0
            if (serviceStorageInfo.patrolTime == 0) {
                // A patrolTime configured as 0 cannot be told apart from a missing one, so it also
                // receives the constructor default.
                serviceStorageInfo.patrolTime = new ServiceStorageInfo().patrolTime;
            }
        }
    }

    /**
     * 加载服务实例的配置
     *
     * @param doc
     */
    private void loadServiceInstanceManager(Document doc) {
        final String serviceInstanceManagerNodeName = "serviceInstanceManager";
        Node serviceInstanceManagerNode = getNode(doc, serviceInstanceManagerNodeName);
        // When the element is missing, a default-constructed manager is used.
        if (null == serviceInstanceManagerNode) {
            serviceInstanceManager = new ServiceInstanceManager();
        } else {
            serviceInstanceManager = (ServiceInstanceManager) XMLTransformUtils.fromNode(serviceInstanceManagerNode, serviceInstanceManagerNodeName
                    , ServiceInstanceManager.class);
        }
    }

    private void loadQueryFilter(Document doc) {
        // Built before the lookup, so a missing queryFilter gives a config with constructor
        // defaults instead of null.
        queryFilterConfig = new QueryFilterConfig();
        final String queryFilterNodeName = "queryFilter";
        NodeList queryFilterList = doc.getElementsByTagName(queryFilterNodeName);
        if (queryFilterList == null || queryFilterList.getLength() == 0) {
            return;
        }
        // Reads only the first queryFilter in document order, at any depth, because
        // getElementsByTagName searches all descendants.
        NodeList properties = queryFilterList.item(0).getChildNodes();
        this.parseProperties(properties, queryFilterConfig, new SetPropertyAction<QueryFilterConfig>() {
            @Override
            public void setProperty(QueryFilterConfig queryFilterConfig, String key, String value) {
                // Children with other names are ignored. enabled follows Boolean.parseBoolean:
                // TRUE gives true, while yes gives false.
                if (key.equals("enabled")) {
                    queryFilterConfig.enabled = Boolean.parseBoolean(value);

                } else if (key.equals("filterString")) {
                    queryFilterConfig.filterString = value;
                }
            }
        });
    }

    <T> void parseProperties(NodeList properties, T info
            , SetPropertyAction<T> setPropertyAction) {
        // Walks only the direct children. Text, comment and other non-element nodes are skipped,
        // and so are blank names; names and text are trimmed before the callback runs.
        for (int i = 0; i < properties.getLength(); i++) {
            Node propertyNode = properties.item(i);

            if (propertyNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String key = propertyNode.getNodeName();

            if (key == null || key.trim().length() == 0) {
                continue;
            }
            key = key.trim();

            // getTextContent also includes the text of nested elements, so a child that has its
            // own children passes their joined text.
            String value = propertyNode.getTextContent();

            if (value != null) {
                value = value.trim();
            }

            // The callback decides what to do with each pair. A name that occurs twice reaches it
            // twice, in document order.
            setPropertyAction.setProperty(info, key, value);
        }
    }

    public UploadFileSetting getUploadFileSetting() {
        return uploadFileSetting;
    }

    public DependencyServiceDetectionConfig getDSPConfig() {
        return dspConfig;
    }

    private void loadHarLog(Document doc) {
        // A new config is built each parse and stored whether or not a harLog element exists.
        HarLogConfig config = new HarLogConfig();
        final String harLogNodeName = "harLog";
        NodeList harLogList = doc.getElementsByTagName(harLogNodeName);
        if (!(harLogList == null || harLogList.getLength() == 0)) {
            NodeList properties = harLogList.item(0).getChildNodes();
            for (int i = 0; i < properties.getLength(); i++) {
                Node propertyNode = properties.item(i);

                if (propertyNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String key = propertyNode.getNodeName();

                if (key == null || key.trim().length() == 0) {
                    continue;
                }
                key = key.trim();

                // monitorURLs keeps the empty value because its content is read from its own
                // children further down.
                String value = "";
                if (!key.equals("monitorURLs")) {
                    value = propertyNode.getTextContent();

                    if (value != null) {
                        value = value.trim();
                    }
                }
                if (key.equals("enabled")) {
                    config.enabled = Boolean.parseBoolean(value);

                } else if (key.equals("name")) {
                    config.name = value;

                } else if (key.equals("monitorURLs")) {
                    // Each element child adds its trimmed text in document order, and the child's
                    // name is not checked. With two url children, the array has length 2.
                    NodeList monitorURLNodes = propertyNode.getChildNodes();
                    List<String> monitorURLList = new ArrayList<String>();
                    for (int j = 0; j < monitorURLNodes.getLength(); j++) {
                        Node node = monitorURLNodes.item(j);
                        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        String mURL = node.getTextContent();
                        if (mURL != null) {
                            mURL = mURL.trim();
                        }
                        monitorURLList.add(mURL);
                    }
                    // toArray fills the presized array and returns it.
                    config.monitorURLs = new String[monitorURLList.size()];
                    config.monitorURLs = monitorURLList.toArray(config.monitorURLs);
                }
            }
            harLogConfig = config;
        } else {
            harLogConfig = config;
        }
    }

    private void loadStorageSettings(Document doc) {
        // Cleared first so that a second parse does not add to the previous settings.
        storageSettings.clear();
        final String storageNodeName = "storages";
        NodeList storageList = doc.getElementsByTagName(storageNodeName);
        if (storageList == null || storageList.getLength() == 0) {
            return;
        }
        NodeList storageNodeList = storageList.item(0).getChildNodes();
        StorageSettingParser parser = new StorageSettingParser();
        for (int i = 0; i < storageNodeList.getLength(); i++) {
            Node storageNode = storageNodeList.item(i);
            if (storageNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // StorageSettingParser may return null for a node; such nodes are dropped.
            StorageSetting setting = parser.parse(storageNode);
            if (setting != null) {
                storageSettings.add(setting);
            }
        }
    }

    private void loadOAuthConfigs(Document doc) {
        // Cleared once, then filled from two sources: oAuthConfigs first, then oAuthConfigForAIMs.
        // Only the first element of each name is read.
        oAuthConfigs.clear();
        final String keyOAuthConfigs = "oAuthConfigs";
        NodeList oAuthConfigsList = doc.getElementsByTagName(keyOAuthConfigs);
        if (oAuthConfigsList != null && oAuthConfigsList.getLength() != 0) {
            NodeList oAuthConfigsNodeList = oAuthConfigsList.item(0).getChildNodes();
            OAuthConfigParser parser = new OAuthConfigParser();
            for (int i = 0; i < oAuthConfigsNodeList.getLength(); i++) {
                Node oAuthConfigNode = oAuthConfigsNodeList.item(i);
                if (oAuthConfigNode != null && oAuthConfigNode.getNodeType() == Node.ELEMENT_NODE) {
                    OAuthConfig oAuthConfig = parser.parse(oAuthConfigNode);
                    if (oAuthConfig != null) {
                        oAuthConfigs.add(oAuthConfig);
                    }
                }
            }
        }

        // Adds OAuthConfigForAIM entries to the same list, after the plain ones.
        final String keyOAuthConfigForAIMs = "oAuthConfigForAIMs";
        NodeList oAuthConfigForAIMsList = doc.getElementsByTagName(keyOAuthConfigForAIMs);
        if (oAuthConfigForAIMsList != null && oAuthConfigForAIMsList.getLength() != 0) {
            NodeList oAuthConfigForAIMsNodeList = oAuthConfigForAIMsList.item(0).getChildNodes();
            OAuthConfigForAIMParser parser = new OAuthConfigForAIMParser();
            for (int i = 0; i < oAuthConfigForAIMsNodeList.getLength(); i++) {
                Node oAuthConfigForAIMNode = oAuthConfigForAIMsNodeList.item(i);
                if (oAuthConfigForAIMNode != null && oAuthConfigForAIMNode.getNodeType() == Node.ELEMENT_NODE) {
                    OAuthConfigForAIM oAuthConfigForAIM = parser.parse(oAuthConfigForAIMNode);
                    if (oAuthConfigForAIM != null) {
                        oAuthConfigs.add(oAuthConfigForAIM);
                    }
                }
            }
        }
    }

    private void loadOAuthMetas(Document doc) {
        // Reset to an empty string each parse, so without oAuthMetas the getter returns an empty
        // string.
        oAuthMetas = "";
        final String keyOAuthMetas = "oAuthMetas";
        NodeList oAuthMetasList = doc.getElementsByTagName(keyOAuthMetas);
        if (oAuthMetasList == null || oAuthMetasList.getLength() == 0) {
            return;
        }
        NodeList oAuthMetaNodes = oAuthMetasList.item(0).getChildNodes();

        final String keyOAuthMeta = "oAuthMeta";
        for (int i = 0; i < oAuthMetaNodes.getLength(); i++) {
            Node oAuthMetaNode = oAuthMetaNodes.item(i);
            if (oAuthMetaNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // Converts only the first element child, and the break ends the loop. String.valueOf
            // turns a null result into the text "null".
            Object oAuthMeta = XMLTransformUtils.fromNode(oAuthMetaNode, new String[]{keyOAuthMeta},
                    new Class[]{String.class});
            oAuthMetas = String.valueOf(oAuthMeta);
            break;
        }
    }

    private void loadServiceLanguage(Document doc) {
        final String serviceLanguageNodeName = "serviceLanguage";
        // Looks for serviceLanguage under server. The node is non-null inside the branch, so
        // getTextOrDefault cannot return null there. For example, English becomes english.
        Node serviceLanguageNode = XMLTool.getNode(doc
                , new String[]{"server", serviceLanguageNodeName});
        if (serviceLanguageNode != null) {
            serviceLanguage = getTextOrDefault(serviceLanguageNode, null).toLowerCase();
        }
    }

    private void loadProperties(Document doc) {
        // Cleared before reading, so a second parse sees only the current values.
        properties.clear();
        final String keyProperties = "properties";
        NodeList props = doc.getElementsByTagName(keyProperties);
        if (props == null || props.getLength() == 0) {
            return;
        }

        NodeList properties = props.item(0).getChildNodes();
        this.parseProperties(properties, this.properties, new SetPropertyAction<Map<String, String>>() {
            @Override
            public void setProperty(Map<String, String> properties, final String key, final String value) {
                // The first occurrence wins. If two checkLoggedInAnotherPlace elements hold true
                // and then false, true is kept and the warning logs the name and the kept value.
                if (containsProperty(key)) {
                    logger.warn(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADPROPERTIES_PROPERTY_MORETHANONE, new Object[]{
                            key, SystemConfigParser.this.properties.get(key)
                    }));
                } else {
                    SystemConfigParser.this.properties.put(key, value);
                }
            }
        });
    }


    private void loadScheduledRestart(Document doc) {
        // Falls back to a disabled setting when the node is missing or converts to another type,
        // so the field is never null after parse. loadScheduledBackup follows the same pattern.
        ScheduledRestartSetting setting = null;
        String scheduledTasksNodeName = "scheduledTasks", scheduledRestartNodeName = "scheduledRestart";
        Node scheduledTasksNode = getNode(doc, scheduledTasksNodeName, scheduledRestartNodeName);
        if (scheduledTasksNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(scheduledTasksNode, new String[]{scheduledRestartNodeName},
                    new Class[]{ScheduledRestartSetting.class});
            if (settingObject instanceof ScheduledRestartSetting) {
                setting = (ScheduledRestartSetting) settingObject;
            }
        }
        if (setting == null) {
            setting = new ScheduledRestartSetting();
            setting.enabled = false;
        }
        this.scheduledRestartSetting = setting;
    }

    private void loadScheduledBackup(Document doc) {
        ScheduledBackupSetting setting = null;
        String scheduledTasksNodeName = "scheduledTasks", scheduledBackupNodeName = "scheduledBackup";

        Node scheduledTasksNode = getNode(doc, scheduledTasksNodeName, scheduledBackupNodeName);
        if (scheduledTasksNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(scheduledTasksNode, new String[]{scheduledBackupNodeName},
                    new Class[]{ScheduledBackupSetting.class});
            if (settingObject instanceof ScheduledBackupSetting) {
                setting = (ScheduledBackupSetting) settingObject;
            }
        }

        if (setting == null) {
            setting = new ScheduledBackupSetting();
            setting.enabled = false;
        }
        this.scheduledBackupSetting = setting;
    }

    private void loadMessageQueue(Document doc) {
        MessageQueueConfig config = null;
        String messageQueueNodeName = "messageQueue";
        Node messageQueueNode = getNode(doc, messageQueueNodeName);
        if (messageQueueNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(messageQueueNode, new String[]{messageQueueNodeName}, new Class[]{MessageQueueConfig.class});
            if (settingObject instanceof MessageQueueConfig) {
                config = (MessageQueueConfig) settingObject;
                // The comparison is exact and case-sensitive, so LOCALHOST is kept as written.
                if (config.rabbitMQConfig != null && config.rabbitMQConfig.host.equals("localhost")) {
                    //host为localhost时，修改为本机的IP。
                    config.rabbitMQConfig.host = Tool.getLocalHostIP();
                }
            }
        }

        if (config == null) {
            config = new MessageQueueConfig();
            config.enabled = false;
        }
        this.messageQueueConfig = config;
    }

    /**
     * Used by the loadProperties callback to detect repeated names.
     */
    private boolean containsProperty(String key) {
        return this.properties.containsKey(key);
    }

    private void loadMetaInfo(Document doc) {
        Node infoNode = null;
        // getElementsByTagName returns an empty list when nothing matches, so infoNode is null
        // only when no management element exists. That null is still passed to MetaInfoParser.
        if (doc.getElementsByTagName("management") != null) {
            infoNode = doc.getElementsByTagName("management").item(0);
        }
        MetaInfoParser parser = new MetaInfoParser();
        metaInfo = parser.parse(infoNode);
    }

    private void loadHostInfos(Document doc) {
        final String keyHosts = "hosts";
        NodeList hostNodeList = doc.getElementsByTagName(keyHosts);
        Node hostsNode = null;
        if (hostNodeList != null && hostNodeList.getLength() > 0) {
            hostsNode = hostNodeList.item(0);
        }

        // hostsNode stays null when there is no hosts element, and it is still passed to
        // XMLTool.getChildNodes.
        Node[] hostNodes = XMLTool.getChildNodes(hostsNode, "host");
        // A new list each parse. The parse result of every host child is added, one entry per
        // child.
        this.hostInfos = new ArrayList<HostInfo>();

        if (hostNodes != null && hostNodes.length > 0) {
            HostInfoParser parser = new HostInfoParser();
            for (Node node : hostNodes) {
                HostInfo info = parser.parse(node);
                this.hostInfos.add(info);
            }
        }
    }

    private void loadClusterConfig(Document doc) {
        // The root element's id attribute is copied into every reporter parsed from the XML below.
        String iServerId = XMLTool.getAttribute(doc.getDocumentElement(), "id");
        Node controllableSettingNode = XMLTool.getNode(doc
                , new String[]{"server", "clustering", "controllable"});
        // Built fresh each parse. Without a controllable element only enabled is set, to false,
        // and the other fields keep their constructor values.
        this.controllableSetting = new ClusterControllableSetting();
        if (controllableSettingNode == null) {
            this.controllableSetting.enabled = false;

        } else {
            // Inside controllable, enabled defaults to false and isTileWorker to true when the
            // child is missing or holds anything but true or false. address and token stay null
            // when missing.
            this.controllableSetting.enabled = getBooleanOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "clustering", "controllable"
                            , "enabled"}), false);

            this.controllableSetting.address = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "clustering", "controllable"
                            , "address"}), null));

            this.controllableSetting.token = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "clustering", "controllable"
                            , "token"}), null));

            this.controllableSetting.isTileWorker = getBooleanOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "clustering", "controllable"
                            , "isTileWorker"}), true);
        }
        final String keyReporters = "reporters";
        NodeList reporterNodeList = doc.getElementsByTagName(keyReporters);
        if (reporterNodeList != null && reporterNodeList.getLength() > 0) {
            // The reporter list is replaced only when a reporters element exists. Otherwise the
            // list from the field initializer or from the previous parse stays.
            this.clusterReporters = parseReporters(XMLTool.getChildNodes(reporterNodeList.item(0), "reporter"));
            if (clusterReporters != null) {
                for (ReporterSetting clusterReporter : clusterReporters) {
                    clusterReporter.iserverId = iServerId;
                }
            }
        }

        // serviceToken is read from under server, clustering, reporters and stored as read;
        // getClusterServiceToken decrypts it.
        this.clusterServiceToken = (getTextOrDefault(XMLTool
                .getNode(doc, new String[]{"server", "clustering", "reporters", "serviceToken"}), null));

        Node serviceCheckNode = XMLTool.getNode(doc
                , new String[]{"server", "clustering", "serviceCheck"});
        // Tool's static flag is set to false first, so an earlier true does not stay after
        // serviceCheck is removed. It becomes true only for text exactly equal to true,
        // case-sensitive and untrimmed.
        boolean clusterServiceCheck = false;
        Tool.setClusterServiceCheck(clusterServiceCheck);
        if (serviceCheckNode != null) {
            if (getTextOrDefault(serviceCheckNode, "false").equals("true")) {
                clusterServiceCheck = true;
                Tool.setClusterServiceCheck(clusterServiceCheck);
            }
        }
        final String keyClusterService = "clusterService";
        NodeList clusterServiceNodeList = doc.getElementsByTagName(keyClusterService);
        if (clusterServiceNodeList != null && clusterServiceNodeList.getLength() > 0) {
            ClusterServiceConfigParser parser = new ClusterServiceConfigParser();
            this.clusterServiceConfig = parser.parse(clusterServiceNodeList.item(0));
            // The reporter list is copied here, before the environment reporter is appended
            // further down, so this copy never includes it.
            this.clusterServiceConfig.reporters = new ArrayList<ReporterSetting>(this.clusterReporters);
        } else {
            // The empty reporters list set in this branch is immutable, unlike the ArrayList copy
            // made in the other branch.
            clusterServiceConfig = new ClusterServiceConfig();
            this.clusterServiceConfig.enabled = false;

            // 默认情况下，集群服务不存在时，应该有一个空的 reporters 列表
            this.clusterServiceConfig.reporters = Collections.emptyList();
        }
        final String keyCluster = "cluster";
        NodeList clusterNodeList = doc.getElementsByTagName(keyCluster);
        if (clusterNodeList != null && clusterNodeList.getLength() > 0) {
            ClusterSettingParser parser = new ClusterSettingParser();
            this.clusterSetting = parser.parse(clusterNodeList.item(0));
            clusterSetting.reporters = new ArrayList<ReporterSetting>(this.clusterReporters);
            // The request client settings are read only when a cluster element exists.
            loadClusterRequestClient(this.clusterSetting, doc);
        } else {
            clusterSetting = new ClusterSetting();
            this.clusterSetting.enabled = false;
            //默认读取超时时间为2分钟
            this.clusterSetting.readTimeout = 120000;
            // Uses the same unit as readTimeout, so 20000 is 20 seconds. The default client mode
            // is ASYNC.
            this.clusterSetting.connectTimeout = 20000;
            this.clusterSetting.clusterRequestClientMode = ClusterSendRequestMode.ASYNC;
        }

        // getEnvValue returns null when no variable matches, which fails this test. The appended
        // environment reporter does not receive the iserverId set on the XML reporters.
        if ("false".equalsIgnoreCase(getEnvValue(SystemConfigParser.ENV_DISABLE_REPORTER_FROM_ENV))) {
            addEnvReportSetting(getReportSettingFromEnv(), this.clusterReporters);
        }
        // 成员信息配置

        final String keyMembers = "members";
        NodeList memberNodeList = doc.getElementsByTagName(keyMembers);
        Node membersNode = null;
        if (memberNodeList != null && memberNodeList.getLength() > 0) {
            membersNode = memberNodeList.item(0);
        }

        // Cleared and refilled on each parse. membersNode may be null when there is no members
        // element.
        this.clusterMemberInfos.clear();
        Node[] memberNodes = XMLTool.getChildNodes(membersNode, "member");
        if (memberNodes != null) {
            ClusterMemberInfoParser parser = new ClusterMemberInfoParser();
            for (Node node : memberNodes) {
                ClusterMemberInfo info = parser.parse(node);
                this.clusterMemberInfos.add(info);
            }
        }
        // Discovery runs on every parse and replaces both filter lists.
        ServiceDiscovery discovery = new ServiceDiscovery();
        serviceFilters = discovery.discover(new ClusterServiceFilterTypeInfoResolver(), clusterFiltersPath);
        defaultServiceFilters = discovery.discover(new ClusterServiceFilterTypeInfoResolver(), clusterDefaultFiltersPath);
    }

    /**
     * Builds a new list instead of adding to the given one, so the list passed in is not modified.
     * A null environment setting changes nothing; a null reporters list gives a list holding only
     * the environment reporter.
     */
    protected void addEnvReportSetting(ReporterSetting reportSettingFromEnv, List<ReporterSetting> reporters) {
        if (reportSettingFromEnv != null) {
            if (reporters == null) {
                this.clusterReporters = Lists.newArrayList(reportSettingFromEnv); // 如果没有上报配置，直接上报到 master 上
            } else {
                ArrayList<ReporterSetting> list = Lists.newArrayList();
                list.addAll(reporters);
                list.add(reportSettingFromEnv);
                this.clusterReporters = list;
            }
        }
    }

    /**
     * Returns null unless both the address variable and the port variable are found. The reporter
     * is enabled, marked as a tile worker, and does not apply the master's repository setting.
     */
    protected ReporterSetting getReportSettingFromEnv() {
        ReporterSetting envSetting = null;
        String addr = getEnvValue(ENV_NAME_MASTER_TCP_ADDR);
        String port = getEnvValue(ENV_NAME_MASTER_TCT_PORT);
        if (addr != null && port != null) {
            // Builds an http address from the two values joined by a colon, followed by the fixed
            // cluster services path.
            String reporterAddress = "http://" + addr + ":" + port + "/iserver/services/cluster";
            envSetting = new ReporterSetting().address(reporterAddress).enabled(true).isTileWorker(true).applyRepositorySettingOfMaster(false);
        }
        return envSetting;
    }

    /**
     * Compares lower-cased names by suffix, so for the key _TCP_ADDR a variable named
     * MASTER_TCP_ADDR matches. When several match, the first one the map's iterator returns wins;
     * null means none matched.
     */
    protected String getEnvValue(String key) {
        Set<Map.Entry<String, String>> entrySet = getEnv().entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String envKey = entry.getKey().toLowerCase();
            if (envKey.endsWith(key.toLowerCase())) {
                return entry.getValue();
            }
        }

        return null;

    }

    /**
     * The only source of environment variables for getEnvValue. Subclasses can override it to
     * supply a different map.
     */
    protected Map<String, String> getEnv() {
        return System.getenv();
    }

    /**
     * Replaces the whole map. readCheckLoggedInAnotherPlace and readLoggedInAnotherPlaceStrategy
     * return their defaults when the map is null.
     */
    protected void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }


    /**
     * 加载集群请求客户端配置
     *
     * @param clusterSetting 集群设置配置(单集群配置)
     * @param doc
     */
    private void loadClusterRequestClient(ClusterSetting clusterSetting, Document doc) {
        if (clusterSetting == null || doc == null) {
            return;
        }

        // Reads only the first clusterRequestClientSetting anywhere in the document.
        NodeList clusterRequestClientSettingList = doc.getElementsByTagName("clusterRequestClientSetting");
        if (clusterRequestClientSettingList == null || clusterRequestClientSettingList.getLength() <= 0) {
            return;
        }

        NodeList clusterRequestClientSettingNodes = clusterRequestClientSettingList.item(0).getChildNodes();

        if (clusterRequestClientSettingNodes != null) {
            for (int i = 0; i < clusterRequestClientSettingNodes.getLength(); i++) {
                Node clusterRequestClientModeNode = clusterRequestClientSettingNodes.item(i);
                if (clusterRequestClientModeNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (clusterRequestClientModeNode.getNodeName().equals("clusterRequestClientMode")) {
                    // Enum.valueOf needs the exact constant name. Unknown text throws
                    // IllegalArgumentException, which propagates out of parse.
                    clusterSetting.clusterRequestClientMode = ClusterSendRequestMode.valueOf(XMLTool.getNodeText(clusterRequestClientModeNode));
                } else if (clusterRequestClientModeNode.getNodeName().equals("asyncClientSetting")) {
                    // Starts from AsyncClientSetting.createDefault, so each child that is missing
                    // or not a valid number or boolean keeps its default value.
                    clusterSetting.asyncClientSetting = AsyncClientSetting.createDefault();
                    AsyncClientSetting asyncClientSetting = clusterSetting.asyncClientSetting;
                    // The default is narrowed to int for getIntOrDefault, and the result is stored
                    // back into the field.
                    asyncClientSetting.ioReactorSelectInterval = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "ioReactorSelectInterval"), (int) asyncClientSetting.ioReactorSelectInterval);
                    asyncClientSetting.ioReactorIoThreadCount = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "ioReactorIoThreadCount"), asyncClientSetting.ioReactorIoThreadCount);
                    asyncClientSetting.ioReactorSoKeepAlive = getBooleanOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "ioReactorSoKeepAlive"), asyncClientSetting.ioReactorSoKeepAlive);
                    asyncClientSetting.clientMaxConnTotal = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "clientMaxConnTotal"), asyncClientSetting.clientMaxConnTotal);
                    asyncClientSetting.clientMaxConnPerRoute = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "clientMaxConnPerRoute"), asyncClientSetting.clientMaxConnPerRoute);
                    asyncClientSetting.connectTimeout = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "connectTimeout"), asyncClientSetting.connectTimeout);
                    asyncClientSetting.soTimeout = getIntOrDefault(XMLTool.getChildNode(clusterRequestClientModeNode, "soTimeout"), asyncClientSetting.soTimeout);
                }
            }
        }
    }

    /**
     * 返回节点值或默认值(节点-文本包含包含换行符)
     *
     * @param element     节点
     * @param defaultText 默认值
     * @return 节点值或默认值
     */
    private static String getTextOrDefault(Node element, String defaultText) {
        // Returns the text unchanged and untrimmed. A present but empty element gives the empty
        // string, not the default.
        if (element == null) {
            return defaultText;
        }
        return element.getTextContent();
    }

    /**
     * 获取节点-文本的整型值或默认整型值
     *
     * @param element      节点
     * @param defaultValue 默认值
     * @return 文本整型值或默认整型值
     */
    private static int getIntOrDefault(Node element, int defaultValue) {
        // Trims before parsing, so " 30 " gives 30. Text such as 30s, or a number outside the int
        // range, gives the default.
        if (element == null) {
            return defaultValue;
        }

        final String text = element.getTextContent();
        try {
            return Integer.parseInt(text.trim());

        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Follows the same rules as getIntOrDefault, with a long result.
     */
    private static long getLongOrDefault(Node element, long defaultValue){
        if (element == null) {
            return defaultValue;
        }

        final String text = element.getTextContent();
        try {
            return Long.parseLong(text.trim());

        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Matches true or false ignoring case but without trimming, so " true " or yes return the
     * default.
     */
    private static boolean getBooleanOrDefault(Node element, boolean defaultValue) {
        if (element == null) {
            return defaultValue;
        }

        final String text = element.getTextContent();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * 解析报告者集合
     *
     * @param reporterNodes 报告者结点
     * @return List<ReporterSetting>
     */
    private static List<ReporterSetting> parseReporters(Node[] reporterNodes) {
        // A null array gives an empty list, never null. Every parsed entry is added, in node
        // order.
        List<ReporterSetting> reporters = new ArrayList<ReporterSetting>();
        ReporterSettingParser parser = new ReporterSettingParser();
        if (reporterNodes != null) {
            for (Node node : reporterNodes) {
                ReporterSetting setting = parser.parse(node);
                reporters.add(setting);
            }
        }
        return reporters;
    }

    private void loadSecuritySetting(Document doc) {
        // The default password settings are created before anything is read, so the result has
        // them even without a SecuritySetting element.
        PasswordProtectedSetting passwordSetting = PasswordProtectedSetting.createDefault();

        SecuritySetting setting = new SecuritySetting();
        setting.passwordProtectedSetting = passwordSetting;

        String securitySettingNodeName = "SecuritySetting";
        Node securitySettingNode = getNode(doc, new String[]{SystemConfigParser.NODENAME_MANAGEMENT
                        , SystemConfigParser.NODENAME_SECURITY
                        , "accessControl", securitySettingNodeName}
        );
        if (securitySettingNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(securitySettingNode, new String[]{securitySettingNodeName},
                    new Class[]{SecuritySetting.class});
            // A conversion that yields another type keeps the fresh setting built above.
            setting = settingObject instanceof SecuritySetting ? (SecuritySetting) settingObject : setting;

            Node passwordProtectedSettingNode = XMLTool.getChildNode(securitySettingNode, "passwordProtectedSetting");
            // Without a passwordProtectedSetting child, the default created above is attached
            // again, replacing whatever the conversion set. When the child is present,
            // useDefaultWhenNull fills the fields it left unset; captchaConfig below works the
            // same way.
            if (null == passwordProtectedSettingNode) {
                setting.passwordProtectedSetting = passwordSetting;
            } else {
                Object passwordSettingObj = XMLTransformUtils.fromNode(passwordProtectedSettingNode, "passwordProtectedSetting",
                        PasswordProtectedSetting.class);
                if (passwordSettingObj instanceof PasswordProtectedSetting) {
                    setting.passwordProtectedSetting = (PasswordProtectedSetting) passwordSettingObj;
                    setting.passwordProtectedSetting.useDefaultWhenNull();
                } else {
                    setting.passwordProtectedSetting = PasswordProtectedSetting.createDefault();
                }
            }

            Node captchaConfigNode = XMLTool.getChildNode(securitySettingNode, "captchaConfig");
            if (null == captchaConfigNode) {
                setting.captchaConfig = CaptchaConfig.createDefault();
            } else {
                Object captchaConfigObj = XMLTransformUtils.fromNode(captchaConfigNode, "captchaConfig",
                        CaptchaConfig.class);
                if (captchaConfigObj instanceof CaptchaConfig) {
                    setting.captchaConfig = (CaptchaConfig) captchaConfigObj;
                    setting.captchaConfig.useDefaultWhenNull();
                } else {
                    setting.captchaConfig = CaptchaConfig.createDefault();
                }
            }

            Node managementEnabledNode = XMLTool.getChildNode(securitySettingNode, "managementEnabled");
            // managementEnabled is true when the element is missing. When present it is true only
            // for text equal to true, ignoring case and untrimmed, so yes gives false.
            AtomicBoolean managementEnabled = new AtomicBoolean(true);
            Optional.ofNullable(managementEnabledNode).ifPresent(node->
                    managementEnabled.set("true".equalsIgnoreCase(node.getTextContent())));
            setting.managementEnabled = managementEnabled.get();

            Node cacheInfoToMemoryNode = XMLTool.getChildNode(securitySettingNode, "cacheInfoToMemory");
            // Uses the opposite rule: true unless the text equals false ignoring case, so an
            // element holding yes gives true.
            setting.cacheInfoToMemory = (null == cacheInfoToMemoryNode || !"false".equalsIgnoreCase(cacheInfoToMemoryNode.getTextContent()));

            // XStream leaves a field without its element at 0, e.g. where the element holds only the
            // token key that initTokenKey writes on the first start; the count then keeps its default.
            if (null == XMLTool.getChildNode(securitySettingNode, "PBKDF2Iterations")) {
                setting.PBKDF2Iterations = new SecuritySetting().PBKDF2Iterations;
            }
        }

        // isSecurityEnabled is written only when management/security exists, using the same
        // not-false rule. Otherwise it keeps the value the SecuritySetting object already held.
        Node securityNode = SystemConfigParser.this.getNode(doc, NODENAME_MANAGEMENT, NODENAME_SECURITY);
        if (securityNode != null) {
            Node isSecurityEnabledNode = XMLTool.getChildNode(securityNode, "enabled");
            setting.isSecurityEnabled = (null == isSecurityEnabledNode || !"false".equalsIgnoreCase(isSecurityEnabledNode.getTextContent()));
        }

        Node storageSettingNode = SystemConfigParser.this.getNode(doc, NODENAME_MANAGEMENT, NODENAME_SECURITY, NODENAME_SECURITY_STORAGE);
        Node sessionSettingNode = getNode(doc, SystemConfigParser.NODENAME_MANAGEMENT, SystemConfigParser.NODENAME_SECURITY, SystemConfigParser.NODENAME_SESSION_SETTING);
        Node encryptionSettingNode = getNode(doc, SystemConfigParser.NODENAME_MANAGEMENT, SystemConfigParser.NODENAME_SECURITY, SystemConfigParser.NODENAME_SECURITY_ENCRYPTION);

        SecurityInfoStorageSetting storageSetting = null;
        if (storageSettingNode != null) {

            // The class attribute chooses the storage setting type. It must load and be a
            // SecurityInfoStorageSetting; otherwise the SQLite default below is used.
            String settingClassName = XMLTool.getAttribute(storageSettingNode, classAttributeName);
            if (!StringUtils.isEmpty(settingClassName)) {
                Class<?> settingType = Tool.safeClassForName(settingClassName);
                if (settingType != null && SecurityInfoStorageSetting.class.isAssignableFrom(settingType)) {

                    Object settingObject = XMLTransformUtils.fromNode(storageSettingNode, new String[]{NODENAME_SECURITY_STORAGE},
                            new Class[]{settingType});
                    if (settingObject instanceof SecurityInfoStorageSetting) {
                        storageSetting = (SecurityInfoStorageSetting) settingObject;
                    }
                }
            }
        }

        if (storageSetting == null) {
            storageSetting = SQLiteSecurityInfoStorageSetting.createDefault();
        }
        setting.storageSetting = storageSetting;

        // A null node gives the built-in session default or a new EncryptionSetting.
        setting.sessionSetting = loadSessionSetting(sessionSettingNode);
        setting.encryptionSetting = loadEncryptionSetting(encryptionSettingNode);

        Node trustAllHttpsCertificatesNode = XMLTool.getChildNode(securitySettingNode, "trustAllHttpsCertificates");
        // Starts as false. Only trimmed text equal to true ignoring case turns it on, so " TRUE "
        // enables it.
        setting.trustAllHttpsCertificates = false;
        if (trustAllHttpsCertificatesNode != null) {
            if (StringUtils.equalsIgnoreCase("true", StringUtils.trim(trustAllHttpsCertificatesNode.getTextContent()))) {
                setting.trustAllHttpsCertificates = true;
            }
        }
        this.securitySetting = setting;
    }

    @VisibleForTesting
    protected EncryptionSetting loadEncryptionSetting(Node encryptionSettingNode) {
        // A missing node or a missing class attribute gives a new EncryptionSetting.
        if (encryptionSettingNode == null) {
            return new EncryptionSetting();
        }
        String settingClassName = XMLTool.getAttribute(encryptionSettingNode, classAttributeName);
        if (StringUtils.isEmpty(settingClassName)) {
            return new EncryptionSetting();
        }
        // Stays null, and null is returned, when the class cannot be loaded, is not an
        // EncryptionSetting, or converts to another type. loadSessionSetting falls back to a
        // default in these cases instead.
        EncryptionSetting setting = null;
        Class<?> settingClass = Tool.safeClassForName(settingClassName);
        if (settingClass != null && EncryptionSetting.class.isAssignableFrom(settingClass)) {
            // Matches names to classes by position: encryption is converted as the configured
            // class, keyProvider as a String, and serviceKeySetting as CipherKeySetting.
            Object settingObject = XMLTransformUtils.fromNode(encryptionSettingNode,
                    new String[]{"encryption", "keyProvider", "serviceKeySetting"},
                    new Class[]{settingClass, String.class, CipherKeySetting.class});
            if (settingObject instanceof EncryptionSetting) {
                setting = (EncryptionSetting) settingObject;
            }
        }
        return setting;
    }

    protected SessionSetting loadSessionSetting(Node sessionSettingNode) {
        // A missing node or class attribute gives the built-in default.
        if (sessionSettingNode == null) {
            return defaultSessionSetting();
        }
        String settingClassName = XMLTool.getAttribute(sessionSettingNode, classAttributeName);
        if (StringUtils.isEmpty(settingClassName)) {

            return defaultSessionSetting();
        }
        SessionSetting setting = null;
        Class<?> settingClass = Tool.safeClassForName(settingClassName);
        if (settingClass != null && SessionSetting.class.isAssignableFrom(settingClass)) {

            Object settingObject = XMLTransformUtils.fromNode(sessionSettingNode, new String[]{NODENAME_SESSION_SETTING},
                    new Class[]{settingClass});
            if (settingObject instanceof SessionSetting) {
                setting = (SessionSetting) settingObject;
                // The two login values come from the properties map only when the session element
                // lacks the child, so a child present in the XML wins. For example, with no
                // checkLoggedInAnotherPlace child and the property set to TRUE, the value is true.
                if (null == XMLTool.getChildNode(sessionSettingNode, PROPERTY_NAME_CHECK_LOGGEDIN_ANOTHER_PLACE)) {
                    setting.setCheckLoggedInAnotherPlace(readCheckLoggedInAnotherPlace());
                }

                if (null == XMLTool.getChildNode(sessionSettingNode, PROPERTY_NAME_LOGGED_IN_ANOTHER_PLACE_PROCESSING_STRATEGY)) {
                    setting.setLoggedInAnotherPlaceProcessingStrategy(readLoggedInAnotherPlaceStrategy());
                }
            }
        }

        // Load or conversion failures also end in the built-in default.
        if (setting == null) {
            return defaultSessionSetting();
        }
        // When conversion leaves type null, BuildIn is used.
        if (setting.type == null) {
            setting.type = SessionType.BuildIn;
        }
        return setting;
    }

    private SessionSetting defaultSessionSetting() {
        // A BuildInSessionSetting whose two login values come from the properties map.
        SessionSetting result = new BuildInSessionSetting();
        result.setCheckLoggedInAnotherPlace(readCheckLoggedInAnotherPlace());
        result.setLoggedInAnotherPlaceProcessingStrategy(readLoggedInAnotherPlaceStrategy());
        return result;
    }

    /**
     * 读取配置(默认为 false)
     *
     * @return boolean
     */
    private boolean readCheckLoggedInAnotherPlace() {
        if (null == this.properties) {
            return false;
        }
        // TRUE gives true; yes, an empty value or a missing property gives false.
        String propertyValue = this.properties.get(PROPERTY_NAME_CHECK_LOGGEDIN_ANOTHER_PLACE);
        if (StringUtils.isEmpty(propertyValue)) {
            return false;
        } else {
            return propertyValue.equalsIgnoreCase("true");
        }
    }

    /**
     * 读取异地登录处理策略配置(默认为 null)
     *
     * @return LoggedInAnotherPlaceProcessingStrategy
     */
    private LoggedInAnotherPlaceProcessingStrategy readLoggedInAnotherPlaceStrategy() {
        LoggedInAnotherPlaceProcessingStrategy strategy = null;
        if (null != this.properties) {
            String propertyValue = this.properties.get(PROPERTY_NAME_LOGGED_IN_ANOTHER_PLACE_PROCESSING_STRATEGY);
            // EnumUtils.getEnum returns null for a null or unknown name and matches the constant
            // name exactly, including case.
            strategy = EnumUtils.getEnum(LoggedInAnotherPlaceProcessingStrategy.class, propertyValue);
        }
        return strategy;
    }

    private void loadMobileAccess(Document doc) {
        // A new object each parse. Unknown children are ignored, the two boolean children go
        // through Boolean.parseBoolean, and allow and deny are stored as rule text.
        mobileAccessInfo = new MobileAccessInfo();
        final String keyMobileAccess = "mobileAccess";
        NodeList mobileAccessList = doc.getElementsByTagName(keyMobileAccess);
        if (mobileAccessList == null || mobileAccessList.getLength() == 0) {
            return;
        }
        NodeList properties = mobileAccessList.item(0).getChildNodes();
        this.parseProperties(properties, mobileAccessInfo, new SetPropertyAction<MobileAccessInfo>() {
            @Override
            public void setProperty(MobileAccessInfo mobileAccessInfo, String key, String value) {
                if (key.equals("enabled")) {
                    mobileAccessInfo.setEnable(Boolean.parseBoolean(value));
                } else if (key.equals("allow")) {
                    mobileAccessInfo.setAllowRule(value);
                } else if (key.equals("deny")) {
                    mobileAccessInfo.setDenyRule(value);
                } else if (key.equals("allowRuleAvailable")) {
                    mobileAccessInfo.setAllowRuleAvailable(Boolean.parseBoolean(value));
                }

            }
        });
    }

    private void loadIExpressServer(Document doc) {
        IExpressServerInfo info = null;
        final String keyiExpressServer = "iExpressLicenseServer";
        NodeList iExpressServerList = doc.getElementsByTagName(keyiExpressServer);
        if (iExpressServerList == null || iExpressServerList.getLength() == 0) {
            // Without the element the field is cleared to null, and ServerLicenseChecker is not
            // called.
            iExpressServerInfo = null;
            return;
        }

        NodeList properties = iExpressServerList.item(0).getChildNodes();

        // Every element child, whatever its name, is taken as an address. Each one replaces info
        // and is passed to ServerLicenseChecker, so with two children both calls happen and the
        // second address is kept.
        for (int i = 0; i < properties.getLength(); i++) {
            Node propertyNode = properties.item(i);
            if (propertyNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            String value = propertyNode.getTextContent();
            if (value != null) {
                value = value.trim();
            } else {
                continue;
            }
            info = new IExpressServerInfo();
            info.address = value;
            ServerLicenseChecker.setLicenseServer(value);
        }

        iExpressServerInfo = info;
    }

    private void loadEmailNotifier(Document doc) {
        EmailNotifierSetting setting = new EmailNotifierSetting();
        Node emailSettingNode = XMLTool.getNode(doc
                , new String[]{"server", "emailNotifier"});
        if (emailSettingNode == null) {
            // Without emailNotifier, only the level is set, to the name of Level.OFF.
            setting.level = Level.OFF.getName();
        } else {
            setting.level = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "level"}), Level.OFF.getName()));

            // Inside emailNotifier, missing children give level OFF, interval 0,
            // errorImmediatelyNotify true and null text fields.
            setting.interval = getIntOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "interval"}), 0);

            setting.errorImmediatelyNotify = getBooleanOrDefault(XMLTool.getNode(doc, new String[]{"server", "emailNotifier", "errorImmediatelyNotify"}), true);

            setting.emailAddress = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "emailAddress"}), null));

            setting.smtpHost = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "smtpHost"}), null));

            // smtpPort falls back to 25 when the child is missing or its text is not an integer,
            // for example 25a.
            setting.smtpPort = getIntOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "smtpPort"}), 25);

            setting.smtpUserName = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "smtpUserName"}), null));

            setting.smtpPassword = (getTextOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "emailNotifier", "smtpPassword"}), null));
            // The XML text is decrypted with DESUtil only when it is non-empty; an empty element
            // stays empty.
            if (StringUtils.isNotEmpty(setting.smtpPassword)) {
                setting.smtpPassword = DESUtil.decryptString(setting.smtpPassword);
            }
        }

        this.emailNotifierSetting = setting;
    }

    private void loadPerformanceStatistics(Document doc) {
        PerformanceStatisticsSetting setting = new PerformanceStatisticsSetting();
        Node performanceSettingNode = XMLTool.getNode(doc, new String[]{
                "server", "performanceStatistics"});
        // Without the element the constructor values stay. When it is present, a missing enabled
        // child gives true and a missing started child gives false.
        if (null != performanceSettingNode) {
            setting.enabled = getBooleanOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "performanceStatistics", "enabled"}), true);


            setting.started = getBooleanOrDefault(XMLTool
                    .getNode(doc, new String[]{"server", "performanceStatistics", "started"}), false);
        }

        this.performanceStatisticsSetting = setting;
    }

    private void loadProxyAliases(Document doc) {
        ProxyAliasesSetting setting = new ProxyAliasesSetting();
        // A missing proxyAliases gives an empty string, so setAliases is always called.
        String s = getTextOrDefault(XMLTool.getNode(doc, new String[]{"server", "proxyAliases"}), "");
        setting.setAliases(s);

        this.proxyAliasesSetting = setting;
    }

    private void loadInstanceAccessDB(Document doc) {
        Node instanceAccessDBNode = XMLTool.getNode(doc, new String[]{
                "server", "instanceAccessDB"});
        // Whitespace-only text counts as configured, because isEmpty checks only for zero length.
        // The text is used untrimmed.
        if (null != instanceAccessDBNode && !StringUtils.isEmpty(instanceAccessDBNode.getTextContent())) {
            instanceAccessDBConnectString = instanceAccessDBNode.getTextContent();
        } else {
            //未配置时采用默认连接
            String defaultDBServiceLogDir = Tool.getApplicationPath("../../logs");
            // The default database file is accessrecords.db in the logs directory, found through
            // Tool.getApplicationPath; the jdbc prefix is joined directly to File.getPath().
            File DBFile = new File(defaultDBServiceLogDir, "accessrecords.db");
            instanceAccessDBConnectString = "jdbc:sqlite:/" + DBFile.getPath();
            logger.debug("SystemConfigParser.loadInstanceAccessDBConnectString.node.nullOrText.null.then use default value:" + instanceAccessDBConnectString);
        }
    }

    private void loadRelayService(Document doc) {
        RelayServiceSetting setting = null;
        String relayServiceNodeName = "relayService";
        Node relayServiceNode = getNode(doc, relayServiceNodeName);

        if (relayServiceNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(relayServiceNode, new String[]{relayServiceNodeName}, new Class[]{RelayServiceSetting.class});
            if (settingObject instanceof RelayServiceSetting) {
                setting = (RelayServiceSetting) settingObject;
            }
        }

        // Falls back to a new RelayServiceSetting, so the field is never null after parse.
        // loadProxyNetworkSegment does the same with its config.
        if (setting == null) {
            setting = new RelayServiceSetting();
        }
        this.relayServiceSetting = setting;
    }

    private void loadProxyNetworkSegment(Document doc) {
        ProxyNetworkSegmentConfig config = null;
        String proxyNetworkSegmentNodeName = "proxyNetworkSegment";
        Node proxyNetworkSegmentNode = getNode(doc, proxyNetworkSegmentNodeName);

        if (proxyNetworkSegmentNode != null) {
            Object settingObject = XMLTransformUtils.fromNode(proxyNetworkSegmentNode, new String[]{proxyNetworkSegmentNodeName}, new Class[]{ProxyNetworkSegmentConfig.class});
            if (settingObject instanceof ProxyNetworkSegmentConfig) {
                config = (ProxyNetworkSegmentConfig) settingObject;
            }
        }

        if (config == null) {
            config = new ProxyNetworkSegmentConfig();
        }
        this.proxyNetworkSegmentConfig = config;
    }


    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return performanceStatisticsSetting;
    }

    public RepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }


    private void loadMultiWorkers(Document doc) {
        Node multiWorkersNode = getNode(doc, NODENAME_MULTIWORKERS);
        if (null != multiWorkersNode) {
            // workerRecycle children are converted as AutoRecycleWorkers within the same
            // conversion.
            Object multiWorkerSetting = XMLTransformUtils.fromNode(multiWorkersNode, new String[]{NODENAME_MULTIWORKERS, "workerRecycle"},
                    new Class[]{MultiWorkerSetting.class, AutoRecycleWorkers.class});

            if (multiWorkerSetting instanceof MultiWorkerSetting) {
                this.multiWorkerSetting = (MultiWorkerSetting) multiWorkerSetting;
            }
        }
    }


    private void loadCloudLicense(Document doc) {
        Node cloudLicenseSettingNode = getNode(doc, NODENAME_CLOUDLICENSESETTING);
        if (null != cloudLicenseSettingNode) {
            Object cloudlicenseSettingObj = XMLTransformUtils.fromNode(cloudLicenseSettingNode, new String[]{NODENAME_CLOUDLICENSESETTING},
                    new Class[]{CloudLicenseSetting.class});
            if (cloudlicenseSettingObj instanceof CloudLicenseSetting) {
                this.cloudLicenseSetting = (CloudLicenseSetting) cloudlicenseSettingObj;
                // Writes LicenseMode.CloudLicense onto the converted setting;
                // getCloudLicenseSetting later decrypts its password.
                this.cloudLicenseSetting.licenseMode = LicenseMode.CloudLicense;
            }
        }
    }

    /**
     * 加载分析任务的配置
     *
     * @param doc
     */
    private void loadDistributeAnalysis(Document doc) {
        // Reads the processing element, not an element named after the analysis setting.
        Node distributeAnalysisNode = getNode(doc, NODENAME_SPARKPROCESSING);
        if (null != distributeAnalysisNode) {
            Object sparkSettingObj = XMLTransformUtils.fromNode(distributeAnalysisNode, new String[]{NODENAME_SPARKPROCESSING},
                    new Class[]{DistributeAnalysisSetting.class});
            if (sparkSettingObj instanceof DistributeAnalysisSetting) {
                this.distributeAnalysisSetting = (DistributeAnalysisSetting) sparkSettingObj;
            }
        }
    }

    private void loadSpark(Document doc) {
        Node sparkServerSettingNode = getNode(doc, NODENAME_SPARKSERVERSETTING);
        if (null != sparkServerSettingNode) {
            Object sparkObject = XMLTransformUtils.fromNode(sparkServerSettingNode, new String[]{NODENAME_SPARKSERVERSETTING},
                    new Class[]{SparkServerSetting.class});
            if (sparkObject instanceof SparkServerSetting) {
                this.sparkServerSetting = (SparkServerSetting) sparkObject;
            }
        }
    }

    private void loadClassicLicense(Document doc) {
        Node iserverLicenseSettingNode = getNode(doc, NODENAME_ISERVERLICENSETTING);
        if (null != iserverLicenseSettingNode) {
            Object iserverLicenseSettingObj = XMLTransformUtils.fromNode(iserverLicenseSettingNode, new String[]{NODENAME_ISERVERLICENSETTING},
                    new Class[]{ClassicLicenseSetting.class});
            if (iserverLicenseSettingObj instanceof ClassicLicenseSetting) {
                this.classicLicenseSetting = (ClassicLicenseSetting) iserverLicenseSettingObj;
                // The element named license is marked as LicenseMode.DefaultLicense.
                this.classicLicenseSetting.licenseMode = LicenseMode.DefaultLicense;
            }
        }
    }

    private synchronized static void warnRepositoryCollision(Document doc) {
        // Counts only the repository elements that are direct children of the root. With two or
        // more it logs once and then clears the class-wide flag; being static and synchronized,
        // the check is serialised across instances.
        if (repositoryWarned && XMLTool.getChildNodes(doc.getDocumentElement(), SystemConfigParser.NODENAME_REPOSITORY).length > 1 && repositoryWarned) {
            logger.warn(resourceManager.getMessage(ServerConfigResource.MULTINODECOLLISION_REPOSITORY_WARN, new Object[0]));
            repositoryWarned = false;
        }
    }

    private void loadRepository(Document doc) {
        Node repositoryNode = getNode(doc, SystemConfigParser.NODENAME_REPOSITORY);
        // Runs before the presence test, so the check happens even when getNode finds no
        // repository.
        warnRepositoryCollision(doc);
        if (null != repositoryNode) {
            Class<?> impl;
            Class<?> configClass;
            Class<? extends RepositoryProvider> providerClass;
            Class<? extends RepositorySetting> settingClass;
            // Each check below returns with a debug log on failure and leaves repositoryConfig
            // unchanged. The class attribute must name a loadable RepositoryProvider, and the
            // config child's class attribute must name a loadable RepositorySetting.
            String implName = XMLTool.getAttribute(repositoryNode, classAttributeName);
            if (StringUtils.isEmpty(implName)) {
                logger.debug("the class of repository is empty");
                return;
            }
            impl = Tool.safeClassForName(implName);
            if (null == impl) {
                logger.debug("the class of repository " + implName + " can not be loaded");
                return;
            }
            if (!RepositoryProvider.class.isAssignableFrom(impl)) {
                logger.debug("the class of repository " + implName + " does not impliment the RepositoryProvider interface ");
                return;
            }
            // This unchecked cast is preceded by the isAssignableFrom test above.
            providerClass = (Class<? extends RepositoryProvider>) impl;

            Node patchConfig = XMLTool.getChildNode(repositoryNode, configNodeName);
            if (patchConfig == null) {
                logger.debug("the config of repository is empty ,the default repository will be used");
            }

            String configName = XMLTool.getAttribute(patchConfig, classAttributeName);
            if (StringUtils.isEmpty(configName)) {
                logger.debug("the class of repository config is empty ,the default repository will be used");
                return;
            }
            configClass = Tool.safeClassForName(configName);
            if (null == configClass) {
                logger.debug("the class of repository config " + configName + " can not be loaded");
                return;
            }
            if (!RepositorySetting.class.isAssignableFrom(configClass)) {
                logger.debug("the class of repository config " + configName + " does not impliment the RepositorySetting interface ");
                return;
            }
            settingClass = (Class<? extends RepositorySetting>) configClass;
            // Converts the config child as the configured setting class and pairs it with the
            // provider class.
            RepositorySetting setting = (RepositorySetting) XMLTransformUtils.fromNode(patchConfig, new String[]{configNodeName},
                    new Class[]{settingClass});
            this.repositoryConfig = new RepositoryConfig().impl(providerClass).setting(setting);
        }
    }

    private void loadGisSite(Document doc) {
        Node gisSiteNode = getNode(doc, NODENAME_GIS_SITE);
        if (null != gisSiteNode) {
            Object gisSiteObject = XMLTransformUtils.fromNode(gisSiteNode, new String[]{NODENAME_GIS_SITE},
                    new Class[]{GISSiteConfig.class});
            if (gisSiteObject instanceof GISSiteConfig) {
                GISSiteConfig gisSiteConfig = (GISSiteConfig) gisSiteObject;
                // Decrypted once here at load time, while the security setting is decrypted in its
                // getter on each call.
                SensitiveFieldUtil.decrypt(gisSiteConfig);
                this.gisSiteConfig = gisSiteConfig;
            }
        }
    }

    /**
     * Callback used by parseProperties. It receives the target object together with each trimmed
     * child name and its trimmed text.
     */
    interface SetPropertyAction<T> {
        void setProperty(T object, String key, String value);
    }
}
