/*
 * Saves configuration changes by editing XML files in one configuration directory: the system
 * file, the iportal, monitor and storage files, and the service files that hold components,
 * providers, interfaces and instances. Most public methods take a shared reentrant lock, parse the
 * target file into a DOM Document, and add, replace or remove elements. They write the file back
 * through saveDocument, which pretty-prints it and notifies listeners, and many then call
 * reloadConfig. Service-file edits go through saveSetting, which finds the file that owns the
 * setting and hands off to a writer for each node type. Renames and removals spread to the
 * settings that refer to them by re-entering the same lock.
 */
package com.torrerio.server.config.impl;

import com.google.common.primitives.Primitives;
import com.torrerio.server.common.UpdateComponentSettingUtils;
import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.EncryptionSetting;
import com.torrerio.server.config.GISSiteConfig;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalExtendUserField;
import com.torrerio.server.config.IportalGroupSetting;
import com.torrerio.server.config.IportalMapAppInfo;
import com.torrerio.server.config.IportalMapsSetting;
import com.torrerio.server.config.IportalOrderSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalSMTPServer;
import com.torrerio.server.config.IportalServiceSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.IportalShareSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.ItemExistsException;
import com.torrerio.server.config.ItemNotFoundException;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OutputStoreInfo;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.cluster.ClusterManagerType;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.rest.repository.MongoDBRepoSetting;
import com.torrerio.services.rest.repository.PostgresRepoSetting;
import com.torrerio.services.rest.repository.RedisRepoSetting;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Preconditions;
import com.torrerio.services.util.RSAEncryptionUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecureRandomTool;
import com.torrerio.services.util.SensitiveFieldUtil;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Each call parses its file again and keeps no cached Document, so edits made to a file between
 * two calls are kept rather than overwritten from memory. A rename cascade saves several files one
 * after another, each with its own parse and write. Methods that call other public methods
 * re-acquire the lock on the same thread, which a ReentrantLock allows.
 */
public class XMLConfigWriter implements ConfigWriter {

    /**
     * Message keys from ServerConfigResource are turned into text through this bundle, both for
     * log lines and for exception messages; the logger below is built on the same bundle, so its
     * messages are localized too.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
    private static final LocLogger logger = LogUtil.getLocLogger(XMLConfigWriter.class, resourceManager);

    //ConfigPath
    private static final String serverTag = "server";
    private static final String securityTag = "security";
    private static final String clusteringTag = "clustering";
    private static final String dependencyServiceDetectionTag = "dependencyServiceDetection";
    private static final String nameAttr = "name";
    private static final String controllableTag = "controllable";
    private static final String enabledTag = "enabled";
    private static final String addressTag = "address";
    private static final String iExpressLicenseServerTag = "iExpressLicenseServer";
    private static final String emailNotifierTag = "emailNotifier";
    private static final String interfaceTag = "interface";
    private static final String interfacesTag = "interfaces";
    private static final String securitySettingTag = "SecuritySetting";
    /**
     * Element path walked from the Document by XMLTool.getNode and XMLTool.createNodes. Its first
     * entry names the root element itself, unlike the paths given to getOrCreatePath, which start
     * below the root. initTokenKey creates this path when it is missing and fills the leaf with an
     * encrypted random key.
     */
    private static final String[] tokenKeyPath = new String[]{serverTag, "management", securityTag,
            "accessControl", securitySettingTag, "tokenKey"};
    private static final String jsonWebTokenSettingTag = "jsonWebTokenSetting";
    /**
     * Parent of the two leaf paths below. initJsonWebTokenSetting creates it and then each leaf
     * separately, and it flags the document as changed for every piece it has to add.
     */
    private static final String[] jsonWebTokenSettingPath = new String[]{serverTag, "management", securityTag,
            "accessControl", securitySettingTag, jsonWebTokenSettingTag};
    private static final String[] accessTokenLifespanPath = new String[]{serverTag, "management", securityTag,
            "accessControl", securitySettingTag, jsonWebTokenSettingTag, "accessTokenLifespan"};
    private static final String[] pkcs8RsaPrivateKeyPath = new String[]{serverTag, "management", securityTag,
            "accessControl", securitySettingTag, jsonWebTokenSettingTag, "pkcs8RsaPrivateKey"};
    /**
     * Path of the encrypted service token written by updateServiceToken, under
     * server/clustering/reporters. updateClusterReporter removes every child of that reporters
     * element before it appends reporters, and this token element is one of those children.
     */
    private static final String[] serviceTokenPath = new String[]{serverTag, clusteringTag, "reporters", "serviceToken"};
    private static final String multiworkersTag = "multiworkers";
    private static final String cloudLicenseSettingTag = "cloudlicensesetting";
    private static final String bsLicenseSettingTag = "bslicenseSetting";
    private static final String eduLicenseSettingTag = "edulicensesetting";
    private static final String licenseModeTag = "licenseMode";
    private static final String componentTag = "component";
    private static final String componentsTag = "components";
    private static final String instancesTag = "instances";
    private static final String instanceTag = "instance";
    private static final String providerTag = "provider";
    private static final String componentSetTag = "componentSet";
    private static final String providersTag = "providers";
    private static final String providerSetTag = "providerSet";
    private static final String componentSetsTag = "componentSets";
    private static final String providerSetsTag = "providerSets";
    private static final String applicationTag = "application";
    private static final String propertiesTag = "properties";
    /**
     * Action strings passed to the private save helpers, which branch on them with equals. A
     * string that matches no branch leaves the helper's success flag false, so it returns false
     * without writing the file.
     */
    private static final String deleteAction = "delete";
    private static final String updateAction = "update";
    private static final String nameTag = "name";
    private static final String managementTag = "management";
    private static final String storagesTag = "storages";
    private static final String storageTag = "storage";
    private static final String oAuthConfigsTag = "oAuthConfigs";
    private static final String oAuthConfigTag = "oAuthConfig";
    private static final String oAuthMetasTag = "oAuthMetas";
    private static final String oAuthMetaTag = "oAuthMeta";
    private static final String createAction = "create";
    /**
     * Resolved once when the class loads. They are then passed as the message argument to
     * getMessage, together with the property name that goes into the text.
     */
    private static final String propertiesExistMessage = resourceManager.getMessage(ServerConfigResource.GOBLEPROPERTIES_EXIST);
    private static final String propertiesNotExistMessage = resourceManager.getMessage(ServerConfigResource.GOBLEPROPERTIES_NOTEXIST);
    //serverConfig/server AttrPath
    private static final String portAttr = "port";
    private static final String protocolSchemeAttr = "protocolScheme";
    private static final String cacheEnabledAttr = "cacheEnabled";
    private static final String monitorTag = "monitor";
    private static final String nodesTag = "nodes";
    private static final String nodeTag = "node";
    private static final String senderTag = "sender";
    private static final String repositoryTag = "repository";
    private static final String processingTag = "processing";
    private static final String sparkTag = "spark";
    private static final String smtpServerTag = "smtpServer";
    private static final String serviceLanguageTag = "serviceLanguage";
    private static final String settingTag = "setting";
    private static final String customDirectorySettingTag = "customDirectorySetting";
    private static final String alarmConfigTag = "alarmConfig";
    private static final String allowCustomDirectoryTag = "allowCustomDirectory";
    private static final String membersTag = "members";

    /**
     * Main service file. Settings that no service file holds yet, which covers every name passed
     * to a create, are written here by findServicesFile.
     */
    private final String serviceFileName;
    private final String configDirectory;
    private final Config config;

    /**
     * Not final so setLock can replace it. Every locking method calls lock() and unlock() on this
     * field at two separate moments. If the field is swapped while another call is inside its try
     * block, that call would unlock a lock it does not hold, and ReentrantLock rejects that with
     * IllegalMonitorStateException.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Decides which files in the directory count as service files and which file holds interfaces;
     * findServicesFile asks it for both.
     */
    private final ServiceFilesFinder serviceFilesFinder;

    /**
     * Filled by addListener without taking the lock, and read by notifyListeners after each file
     * write.
     */
    private final List<ConfigListener> listeners = new ArrayList<>();

    /**
     * Element names for blocks that are replaced as a whole under the system file's root; the old
     * block is removed before the new one is appended.
     */
    private static final String serviceStorageTag = "serviceStorage";
    private static final String serviceInstanceManagerTag = "serviceInstanceManager";
    private static final String messageQueueSettingTag = "messsageQueueSetting";
    private static final String gisSiteTag = "gisSite";

    /**
     * Builds an XMLConfigImpl over the same directory, so reads and writes use one set of files.
     * The InvalidConfigException in the signature comes from that construction.
     */
    public XMLConfigWriter(String directory) throws InvalidConfigException {
        this(directory, new XMLConfigImpl(directory));
    }

    /**
     * 使用已有的config对象来初始化
     * @param directory 存放配置文件的目录
     * @param config  configWriter的已有config实例
     */
    public XMLConfigWriter(String directory, Config config) {
        // The controllable flag is read once here. A later updateControllableSetting changes the
        // file, but it does not change the finder or the main file name this instance uses.
        this.configDirectory = directory;
        this.config = config;
        this.serviceFilesFinder = config.getClusterControllableSetting().enabled ?
                new ControllableModeServiceFilesFinder() : new DefaultServiceFilesFinder();
        // With the controllable flag on, new settings go to iserver-services-controler.xml;
        // otherwise they go to iserver-services.xml in the same directory.
        serviceFileName = config.getClusterControllableSetting().enabled ?
                "iserver-services-controler.xml" : "iserver-services.xml";
    }

    @Override
    public boolean addStorageSetting(StorageSetting setting) {
        lock.lock();
        try {
            // Encryption is applied to a StorageSetting built from the argument, and that object
            // is what StorageSettingWriter serializes. The in-memory config sees the new entry
            // only after reloadConfig, which the short-circuit runs only when the save succeeded.
            StorageSetting copy = new StorageSetting(setting);
            // 数据库密码加密处理
            SensitiveFieldUtil.encrypt(copy.tileSourceInfo);
            return saveStorageSetting(createAction, copy, null) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateStorageSetting(StorageSetting setting) {
        lock.lock();
        try {
            StorageSetting copy = new StorageSetting(setting);
            SensitiveFieldUtil.encrypt(copy.tileSourceInfo);
            // The element to rewrite is found by the argument's id, matched against the text of
            // each storage element's id child. If no storage has that id, nothing is written and
            // false comes back without a reload.
            return saveStorageSetting(updateAction, copy, setting.id) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeStorageSetting(String storageID) {
        lock.lock();
        try {
            // A null id fails here with the localized precondition message, before the file is
            // read.
            ensureNotNull(storagesTag, storageID);
            return saveStorageSetting(deleteAction, (StorageSetting) null, storageID) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addOAuthConfig(OAuthConfig config) {
        lock.lock();
        try {
            // No copy or encryption step here, unlike storage and provider settings; the
            // OAuthConfig is serialized exactly as given.
            return saveOAuthConfig(createAction, config, null) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeOAuthConfig(String configID) {
        lock.lock();
        try {
            ensureNotNull(oAuthConfigsTag, configID);
            return saveOAuthConfig(deleteAction, (OAuthConfig) null, configID) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateOAuthConfig(OAuthConfig config) {
        lock.lock();
        try {
            // String.valueOf turns the id into the text form that saveOAuthConfig compares with
            // each oAuthConfig's id child.
            return saveOAuthConfig(updateAction, config, String.valueOf(config.id)) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateOAuthMetaConfig(String config) {
        lock.lock();
        try {
            // Writes the meta text without reloading the config, so readers of the Config see it
            // only after some later reload.
            updateOAuthMeta(config);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addComponentSetting(ComponentSetting componentSetting) {
        lock.lock();
        try {
            ensureNotNull("componentSetting", componentSetting);
            logger.debug(resourceManager.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING,
                    componentSetting.name));
            // A new name is in no service file, so findServicesFile picks the main service file. A
            // name that already exists in the chosen file makes saveComponentSettingNode throw
            // ItemExistsException. No reloadConfig follows this save.
            boolean pResult = saveSetting(createAction, ComponentSetting.class, componentSetting.name,
                    componentSetting);
            logger.debug(resourceManager.getMessage(ServerConfigResource.PERSISTENCE_COMPONENTSETTING_SUCCESS,
                    componentSetting.name));
            return pResult;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateComponentSetting(String name, ComponentSetting componentSetting) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            ensureNotNull("componentSetting", componentSetting);
            // 如果服务名改名 需要修改所有组件集合中引用的component
            if (!name.equals(componentSetting.name)) {
                // Every component set is rewritten, including sets with no matching entry. Each
                // rewrite parses and saves its own service file while this thread already holds
                // the reentrant lock. Example: renaming comp-a to comp-b turns every set entry
                // named comp-a into comp-b before the component itself is saved.
                for (ComponentSettingSet componentSettingSet : config.listComponentSettingSets()) {
                    for (ComponentSetting item : componentSettingSet.settings) {
                        if (item.name.equals(name)) {
                            item.name = componentSetting.name;
                        }
                    }
                    updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
                }
            }
            // The component is looked up by its old name, so findServicesFile finds the file that
            // still holds it; the writer then stores the new content, new name included. If no
            // file holds the old name, the main file is chosen, the lookup there fails and
            // ItemExistsException is thrown.
            return saveSetting(updateAction, ComponentSetting.class, name, componentSetting);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeComponentSetting(String name) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            // References to the component inside component sets are left as they are. Only the
            // component element is removed, and false comes back when no component carries that
            // name.
            return saveSetting(deleteAction, ComponentSetting.class, name, null);
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public boolean removeClusterMemberInfo(String id) {
        lock.lock();
        try {
            // Only the first members element in document order is searched. A null id skips the
            // search and returns false without writing anything.
            File file = getSystemFile();
            Document doc = parseFile(file);
            boolean success = false;

            if (id != null) {
                NodeList listNodes = doc.getElementsByTagName(membersTag);
                Node membersNode = null;
                if (listNodes != null && listNodes.getLength() > 0) {
                    membersNode = listNodes.item(0);
                }

                if (membersNode != null) {
                    NodeList nodeList = membersNode.getChildNodes();
                    if (nodeList != null) {
                        ClusterMemberInfoParser parser = new ClusterMemberInfoParser();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            if ("member".equals(node.getNodeName())) {
                                ClusterMemberInfo memberInfo = parser.parse(node);
                                if (memberInfo != null && id.equals(memberInfo.id)) {
                                    // The method returns right after the removal, so the live
                                    // child list is not read again after it changes.
                                    membersNode.removeChild(node);
                                    success = saveDocument(doc, file);
                                    return success;
                                }
                            }
                        }
                    }
                }
            }

            return success;
        } finally {
            lock.unlock();
        }
    }


    @Override
    public boolean addGlobalProperties(Map<String, String> properties) {
        lock.lock();
        try {
            // Shares its path with updateGlobalProperties: saveGlobalProperties decides for each
            // key whether to create or update, based on the in-memory properties.
            return saveGlobalProperties(properties);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeGlobalProperties(String[] propertyName) {
        lock.lock();
        try {
            ensureNotNull("propertyNames", propertyName);
            // Each listed name is removed with its own parse and save of the system file, so names
            // handled before a failure stay deleted. The first name missing from the in-memory
            // properties throws ItemExistsException, and null names are skipped.
            boolean removeSuccuss = true;
            for (String name : propertyName) {
                if (name != null && config.getProperties() != null) {
                    if (!config.getProperties().containsKey(name)) {
                        throw new ItemExistsException(resourceManager.getMessage(propertiesNotExistMessage, name));
                    }
                    boolean delete = saveProperty(deleteAction, name, null);
                    if (!delete) {
                        removeSuccuss = false;
                        break;
                    }
                }
            }
            // The reload runs whether or not every removal succeeded, so the config reflects
            // whatever was deleted before the loop stopped. When the loop throws, this reload is
            // skipped.
            reloadConfig();
            return removeSuccuss;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateGlobalProperties(Map<String, String> properties) {
        lock.lock();
        try {
            return saveGlobalProperties(properties);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        lock.lock();
        try {
            ensureNotNull("componentSettingSet", componentSettingSet);
            // A set with a name already present in the chosen file makes
            // saveComponentSettingSetNode throw ItemExistsException.
            return saveSetting(createAction, ComponentSettingSet.class, componentSettingSet.name, componentSettingSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateComponentSettingSet(String name, ComponentSettingSet componentSettingSet) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            ensureNotNull("componentSettingSet", componentSettingSet);
            // Unlike updateComponentSetting, renaming a set here does not touch anything that
            // refers to the set by name.
            return saveSetting(updateAction, ComponentSettingSet.class, name, componentSettingSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeComponentSettingSet(String name) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            // Removes only the set element; components that the set listed stay in the file.
            return saveSetting(deleteAction, ComponentSettingSet.class, name, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addProviderSetting(ProviderSetting providerSetting) {
        lock.lock();
        try {
            ensureNotNull("providerSetting", providerSetting);
            ProviderSetting encryptSetting = null;
            if (providerSetting != null) {
                //对敏感字段配置信息进行加密
                ProviderSetting ps = providerSetting.copy();
                SensitiveFieldUtil.encrypt(ps);
                encryptSetting = EncryptAndDecryptUtil.encryptOrDecrypt(ps, EncryptionManager.getInstance().getTokenKey(), false);
            }
            logger.debug(resourceManager.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING, encryptSetting.name));
            // Written to the file findServicesFile picks for the new name, normally the main
            // service file. A duplicate name throws ItemExistsException from
            // saveProviderSettingNode, and no reload follows.
            boolean pResult = saveSetting(createAction, ProviderSetting.class, encryptSetting.name, encryptSetting);
            logger.debug(resourceManager.getMessage(ServerConfigResource.PERSISTENCE_PROVIDERSETTING_SUCCESS, encryptSetting.name));
            return pResult;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateProviderSetting(String name, ProviderSetting providerSetting) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            ensureNotNull("providerSetting", providerSetting);
            //如果名称修改，同时修改引用该Provider的Provider集合以及组件中引用的Provider
            if (!name.equals(providerSetting.name)) {
                // Every provider set is rewritten through updateProviderSettingSet, with matching
                // entries renamed first. That call may cascade again into components when a set's
                // own name changes, which it does not here.
                for (ProviderSettingSet providerSettingSet : config.listProviderSettingSets()) {
                    for (ProviderSetting item : providerSettingSet.settings) {
                        if (item.name.equals(name)) {
                            item.name = providerSetting.name;
                        }
                    }
                    updateProviderSettingSet(providerSettingSet.name, providerSettingSet);
                }
                // contains is a substring test on the comma-separated list, so a component listing
                // wms2 is also visited when wms is renamed. The split items go to
                // UpdateComponentSettingUtils.replace, which decides what actually changes. Each
                // visited component is saved through updateComponentSetting.
                for (ComponentSetting componentSetting : config.listComponentSettings()) {
                    if (componentSetting.providers.contains(name)) {
                        componentSetting.providers =
                                replaceItem(componentSetting.providers.split(","), name, providerSetting.name);
                        updateComponentSetting(componentSetting.name, componentSetting);
                    }
                }
            }
            //对敏感字段配置信息进行加密
            ProviderSetting ps = providerSetting.copy();
            SensitiveFieldUtil.encrypt(ps);
            ProviderSetting copy = EncryptAndDecryptUtil.encryptOrDecrypt(ps, EncryptionManager.getInstance().getTokenKey(), false);

            return saveSetting(updateAction, ProviderSetting.class, name, copy);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeProviderSetting(String name) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            // Component references are cleared first, each component saved on its own. If the
            // provider delete then finds no element, those component edits stay on disk.
            removeProviderFromComponents(name);
            return saveSetting(deleteAction, ProviderSetting.class, name, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        lock.lock();
        try {
            ensureNotNull("providerSettingSet", providerSettingSet);
            return saveSetting(createAction, ProviderSettingSet.class, providerSettingSet.name, providerSettingSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateProviderSettingSet(String name, ProviderSettingSet providerSettingSet) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            ensureNotNull("providerSettingSet", providerSettingSet);
            //名称修改后同步修改组件中引用的Provider
            if (!name.equals(providerSettingSet.name)) {
                for (ComponentSetting componentSetting : config.listComponentSettings()) {
                    if (componentSetting.providers.contains(name)) {
                        componentSetting.providers =
                                replaceItem(componentSetting.providers.split(","), name, providerSettingSet.name);
                        updateComponentSetting(componentSetting.name, componentSetting);
                    }
                }
            }
            return saveSetting(updateAction, ProviderSettingSet.class, name, providerSettingSet);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateSecuritySetting(SecuritySetting securitySetting) {
        // A null setting returns false before the lock is taken or the file is read.
        if (securitySetting == null) {
            return false;
        }
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // The copy is encrypted and then stripped piece by piece. Each sub-setting that gets
            // its own element is nulled on the copy, so it is not serialized a second time inside
            // SecuritySetting.
            SecuritySetting security = securitySetting.copy();
            // 安全配置加密处理
            SensitiveFieldUtil.encrypt(security);
            SecurityInfoStorageSetting storageSetting = security.storageSetting;
            SessionSetting sessionSetting = security.sessionSetting;
            EncryptionSetting encryptionSetting = security.encryptionSetting;


            if (storageSetting != null) {
                // getOrCreatePath starts below the root, giving root/management/security. Existing
                // storage children there are removed before the new one is added.
                String nodeName = storageTag;
                //file中 security节点不存在则 创建此节点
                Node securityNode = getOrCreatePath(doc, managementTag, securityTag);
                //清空原有子节点
                if (securityNode instanceof Element) {
                    XMLTool.removeChildNodes((Element) securityNode, nodeName);
                }
                // toNode builds the element outside doc, and copyNode rebuilds it inside doc. The
                // class attribute records the concrete type, for example a subclass's canonical
                // name.
                Node node = XMLTransformUtils.toNode(storageSetting, new String[]{nodeName},
                        new Class[]{storageSetting.getClass()});
                ((Element) node).setAttribute("class", storageSetting.getClass().getCanonicalName());
                copyNode(doc, securityNode, node);
                security.storageSetting = null;
            }

            if (sessionSetting != null) {
                String nodeName = "session";
                Node securityNode = getOrCreatePath(doc, managementTag, securityTag);
                //清空原有子节点
                if (securityNode instanceof Element) {
                    XMLTool.removeChildNodes((Element) securityNode, nodeName);
                }
                Node node = XMLTransformUtils.toNode(sessionSetting, new String[]{nodeName}, new Class[]{sessionSetting.getClass()});
                ((Element) node).setAttribute("class", sessionSetting.getClass().getCanonicalName());
                copyNode(doc, securityNode, node);
                security.sessionSetting = null;
            }

            if (encryptionSetting != null) {
                String nodeName = "encryption";
                Node securityNode = getOrCreatePath(doc, managementTag, securityTag);
                //清空原有子节点
                if (securityNode instanceof Element) {
                    XMLTool.removeChildNodes((Element) securityNode, nodeName);
                }
                // The alias and class arrays are paired by position: encryption with the setting's
                // class, keyProvider with String and serviceKeySetting with CipherKeySetting.
                Node node = XMLTransformUtils.toNode(encryptionSetting, new String[]{nodeName, "keyProvider",
                                "serviceKeySetting"},
                        new Class[]{encryptionSetting.getClass(), String.class, CipherKeySetting.class});
                ((Element) node).setAttribute("class", encryptionSetting.getClass().getCanonicalName());
                copyNode(doc, securityNode, node);
                security.encryptionSetting = null;
            }

            // The remaining fields go to root/management/security/accessControl/SecuritySetting.
            // That element is also the parent in tokenKeyPath and jsonWebTokenSettingPath, so
            // after the removal below those children are present only if the serialized copy
            // carries them.
            Node accessNode = getOrCreatePath(doc, managementTag, securityTag, "accessControl");
            String nodeName = securitySettingTag;
            Node node = XMLTransformUtils.toNode(security, new String[]{nodeName}, new Class[]{SecuritySetting.class});
            //清空原有子节点
            if (accessNode instanceof Element) {
                XMLTool.removeChildNodes((Element) accessNode, nodeName);
            }
            copyNode(doc, accessNode, node);
            // Reload runs only when the write succeeded.
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeProviderSettingSet(String name) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            // removeProviderFromComponents is shared with provider removal: set names and provider
            // names are cleared from the same providers list of each component.
            removeProviderFromComponents(name);
            return saveSetting(deleteAction, ProviderSettingSet.class, name, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addInterfaceSetting(InterfaceSetting intf) {
        lock.lock();
        try {
            ensureNotNull("interfaceSetting", intf);
            // A duplicate name throws ItemExistsException. A new interface goes to the finder's
            // interface file when no service file already holds one by that name.
            return saveSetting(createAction, InterfaceSetting.class, intf.name, intf);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean updateInterfaceSetting(String name, InterfaceSetting interfaceSetting) {
        lock.lock();
        try {
            // On a rename, UpdateComponentSettingUtils returns the components and component sets
            // it has rewritten for the new name. Each is saved through its own update method
            // before the interface itself, which is then located by its old name.
            if (!name.equals(interfaceSetting.name)) {
                List<ComponentSetting> componentSettings = UpdateComponentSettingUtils.
                        updateComponentSettingByInterfaceSetting(config, name, interfaceSetting);
                for (ComponentSetting item : componentSettings) {
                    updateComponentSetting(item.name, item);
                }
                List<ComponentSettingSet> componentSettingSets = UpdateComponentSettingUtils.
                        updateComponentSettingSetByInterfaceSetting(config, name, interfaceSetting);
                for (ComponentSettingSet item : componentSettingSets) {
                    updateComponentSettingSet(item.name, item);
                }
            }

            ensureNotNull(nameTag, name);
            ensureNotNull("interfaceSetting", interfaceSetting);
            return saveSetting(updateAction, InterfaceSetting.class, name, interfaceSetting);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateInstanceInfo(String id, InstanceInfo iInfo) {
        // Arguments are checked before the lock, so a null argument throws without waiting on
        // other writers.
        ensureNotNull("id", id);
        ensureNotNull("intanceInfo", iInfo);
        lock.lock();
        try {
            // The target file is found through the instance's componentName or componentSetName,
            // not by searching for the instance element.
            return updateInstanceInfoInFile(updateAction, id, iInfo);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean addInstanceInfo(InstanceInfo iInfo) {
        ensureNotNull("intanceInfo", iInfo);
        // The id must be present because it becomes the name argument of updateInstanceInfoInFile,
        // where it fills the log and exception messages.
        ensureNotNull("intanceInfo.id", iInfo.id);
        lock.lock();
        try {
            return updateInstanceInfoInFile(createAction, iInfo.id, iInfo);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeInstanceInfo(String name) {
        ensureNotNull(nameTag, name);
        lock.lock();
        try {
            // Delete goes through saveSetting, which searches the service files for an instance
            // whose name attribute equals the argument. If none holds it, the main service file is
            // searched and false comes back.
            return saveSetting(deleteAction, InstanceInfo.class, name, null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateControllableSetting(ClusterControllableSetting controllableSetting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // A null setting removes the controllable element. Otherwise its enabled, address,
            // token and isTileWorker children are set, and setNodeText removes address or token
            // when that value is null.
            Node controllableNode = XMLTool.getNode(doc, new String[]{serverTag, clusteringTag, controllableTag});
            if (controllableSetting == null) {
                if (controllableNode != null) {
                    Node parentNode = controllableNode.getParentNode();
                    parentNode.removeChild(controllableNode);
                    saveDocument(doc, file);
                }
            } else {
                if (controllableNode == null) {
                    XMLTool.createNodes(doc, new String[]{serverTag, clusteringTag, controllableTag});
                }
                XMLTool.createNodes(doc, new String[]{serverTag, clusteringTag, controllableTag,
                        enabledTag}).setTextContent(String.valueOf(controllableSetting.enabled));
                setNodeText(controllableSetting.address, doc, serverTag, clusteringTag, controllableTag, addressTag);
                setNodeText(controllableSetting.token, doc, serverTag, clusteringTag, controllableTag, "token");
                setNodeText(String.valueOf(controllableSetting.isTileWorker), doc, serverTag, clusteringTag, controllableTag, "isTileWorker");
                saveDocument(doc, file);
            }
            // The result reflects only the reload; saveDocument's outcome is not checked in either
            // branch.
            return reloadConfig();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        // Works as an upsert keyed by member id. The first member whose parsed id equals
        // memberInfo.id is rewritten in place; otherwise a new member element is appended.
        ensureNotNull("clusterMemberInfo", memberInfo);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            NodeList membersLst = doc.getElementsByTagName(membersTag);
            Node membersNode = null;
            // A members element is created under the first clustering element when none exists.
            // With no clustering element the method returns false and writes nothing.
            if (membersLst == null || membersLst.getLength() == 0) {
                membersNode = doc.createElement(membersTag);
                Node clusteringNode = doc.getElementsByTagName(clusteringTag).item(0);
                if (clusteringNode == null) {
                    return false;
                }
                clusteringNode.appendChild(membersNode);
            } else {
                membersNode = membersLst.item(0);
            }

            NodeList subLst = (membersNode).getChildNodes();
            Node subNode = null;
            ClusterMemberInfoParser parser = new ClusterMemberInfoParser();
            for (int i = 0; i < subLst.getLength(); i++) {
                Node item = subLst.item(i);
                if ("member".equals(item.getNodeName())) {
                    ClusterMemberInfo member = parser.parse(item);
                    if (member.id != null && member.id.equals(memberInfo.id)) {
                        subNode = item;
                        break;
                    }
                }
            }
            // 找到了记录表示需要更新记录，没有找到记录表示需要添加记录
            if (subNode == null) {
                subNode = doc.createElement("member");
                membersNode.appendChild(subNode);
            }
            // No reloadConfig follows, so the in-memory config keeps the old member list until
            // something else reloads it.
            new ClusterMemberInfoWriter().write(subNode, memberInfo);
            // 更新记录和添加记录是一样的操作
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean updateClusterSetting(ClusterSetting clusterSetting) {
        ensureNotNull("ClusterSetting", clusterSetting);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // 直接获取或者创建clusterNode，createNodes的方法可以获取已有，创造没有的节点。
            Node clusterNode = XMLTool.createNodes(doc, new String[]{serverTag, clusteringTag, "cluster"});
            // 判空处理
            if (clusterNode == null) {
                return false;
            }
            // Each child is fetched or created under the cluster element. A null from createNodes
            // returns false without saving.
            Node enabledNode = XMLTool.createNodes(clusterNode, new String[]{enabledTag});
            if (enabledNode == null) {
                return false;
            }
            enabledNode.setTextContent(String.valueOf(clusterSetting.enabled));
            Node addressNode = XMLTool.createNodes(clusterNode, new String[]{addressTag});
            if (addressNode == null) {
                return false;
            }
            // String.valueOf writes the text null when address is null. localAddress below is
            // passed to setTextContent directly, and under the DOM rules a null value there leaves
            // the element empty.
            addressNode.setTextContent(String.valueOf(clusterSetting.address));

            XMLTool.createNodes(clusterNode, new String[]{"localAddress"})
                   .setTextContent(clusterSetting.localAddress);
            //更新 "useLocalCluster"参数
            Node useLocalNode = XMLTool.getChildNode(clusterNode, "useLocalCluster");
            if (useLocalNode == null) {
                useLocalNode = clusterNode.getOwnerDocument().createElement("useLocalCluster");
                clusterNode.appendChild(useLocalNode);
            }
            useLocalNode.setTextContent(String.valueOf(clusterSetting.useLocalCluster));
            //更新 "token"参数
            Node tokenNode = XMLTool.getChildNode(clusterNode, "token");
            // A null token removes the token element. Any other value is written, creating the
            // element first if needed.
            if (clusterSetting.token == null) {
                if (tokenNode != null) {
                    clusterNode.removeChild(tokenNode);
                }
            } else {
                if (tokenNode == null) {
                    tokenNode = clusterNode.getOwnerDocument().createElement("token");
                    clusterNode.appendChild(tokenNode);
                }
                tokenNode.setTextContent(String.valueOf(clusterSetting.token));
            }
            // No reload follows, so the in-memory cluster setting stays stale until the next
            // reload.
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void updateHostInfo(HostInfo webappHostInfo) {
        ensureNotNull("HostInfo", webappHostInfo);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // These defaults apply to a HostInfo that is not a WebappHostInfo. Port -1 means the
            // port is left as it is, while http and true are still compared with the file and can
            // overwrite it.
            int port = -1;
            String portProtocol = "http";
            boolean cacheEnabled = true;

            if (webappHostInfo instanceof WebappHostInfo) {
                port = ((WebappHostInfo) webappHostInfo).port;
                portProtocol = ((WebappHostInfo) webappHostInfo).protocolScheme;
                cacheEnabled = ((WebappHostInfo) webappHostInfo).cacheEnabled;
            }

            boolean needSave = false;
            Element item = null;

            Node hostsNode = null;
            // Only the first hosts element in document order and its first host with type webapp
            // are considered. If none matches, nothing changes and nothing is saved.
            NodeList listNodes = doc.getElementsByTagName("hosts");
            if (listNodes != null && listNodes.getLength() > 0) {
                hostsNode = listNodes.item(0);
            }

            Node[] hostNodes = XMLTool.getChildNodes(hostsNode, "host");
            if (hostNodes != null && hostNodes.length > 0) {
                for (int i = 0; i < hostNodes.length; i++) {
                    if (hostNodes[i] instanceof Element) {
                        Element element = (Element) hostNodes[i];
                        if (element.getAttributes() != null && element.getAttributes().getNamedItem("type") != null
                                && "webapp".equals(element.getAttributes().getNamedItem("type").getNodeValue())) {
                            item = element;
                            break;
                        }
                    }
                }
            }

            if (item != null) {
                NamedNodeMap map = item.getAttributes();
                if (map != null) {
                    if (map.getNamedItem(portAttr) == null) {
                        if (port != -1) {
                            item.setAttribute(portAttr, String.valueOf(port));
                            needSave = true;
                        }
                    } else {
                        Node node = map.getNamedItem(portAttr);
                        // An existing port attribute must parse as an int, or
                        // NumberFormatException propagates. Example: file port 8090 with incoming
                        // 8090 leaves needSave false, while incoming 8091 rewrites it.
                        int oldValue = Integer.parseInt(node.getNodeValue());
                        if (port != -1 && port != oldValue) {
                            item.setAttribute(portAttr, String.valueOf(port));
                            needSave = true;
                        }
                    }

                    if (map.getNamedItem(cacheEnabledAttr) == null) {
                        item.setAttribute(cacheEnabledAttr, String.valueOf(cacheEnabled));
                        needSave = true;
                    } else {
                        Node node = map.getNamedItem(cacheEnabledAttr);
                        boolean oldValue = Boolean.parseBoolean(node.getNodeValue());
                        if (oldValue != cacheEnabled) {
                            item.setAttribute(cacheEnabledAttr, String.valueOf(cacheEnabled));
                            needSave = true;
                        }
                    }
                    if (map.getNamedItem(protocolSchemeAttr) == null) {
                        item.setAttribute(protocolSchemeAttr, String.valueOf(portProtocol));
                        needSave = true;
                    } else {
                        Node node = map.getNamedItem(protocolSchemeAttr);
                        String oldValue = node.getNodeValue();
                        // An empty protocol does not overwrite an existing one, but a missing
                        // attribute is filled even with the default.
                        if (!StringUtils.isEmpty(portProtocol) && !portProtocol.equals(oldValue)) {
                            item.setAttribute(protocolSchemeAttr, portProtocol);
                            needSave = true;
                        }
                    }
                }
            }
            // The file is written and the config reloaded only when at least one attribute
            // changed, so an unchanged call touches neither the file nor the listeners.
            if (needSave) {
                saveDocument(doc, file);
                reloadConfig();
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void updateMobileAccessInfo(MobileAccessInfo mobileAccessInfo) {
        ensureNotNull("MobileAccessInfo", mobileAccessInfo);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // Works under root/management; that element must exist, because rootNode is
            // dereferenced when mobileAccess is missing.
            Node rootNode = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
            Node mobileNode = XMLTool.getChildNode(rootNode, "mobileAccess");
            if (mobileNode == null) {
                //如果节点为null需要手动创建
                Node mNode = doc.createElement("mobileAccess");
                rootNode.appendChild(mNode);

                Node enabled = doc.createElement(enabledTag);
                enabled.setTextContent(Boolean.toString(mobileAccessInfo.isEnable()));
                mNode.appendChild(enabled);

                Node allow = doc.createElement("allow");
                allow.setTextContent(mobileAccessInfo.getAllowRule());
                mNode.appendChild(allow);

                Node deny = doc.createElement("deny");
                deny.setTextContent(mobileAccessInfo.getDenyRule());
                mNode.appendChild(deny);

                Node allowRuleAvailable = doc.createElement("allowRuleAvailable");
                allowRuleAvailable.setTextContent(Boolean.toString(mobileAccessInfo.isAllowRuleAvailable()));
                mNode.appendChild(allowRuleAvailable);
            } else {
                // When an element exists, the one edited is the first mobileAccess anywhere in the
                // document. Only children already present are updated, so a missing allow or deny
                // is not added.
                NodeList nodeList = doc.getElementsByTagName("mobileAccess");
                Node mobileAccessNode = null;
                if (nodeList != null && nodeList.getLength() > 0) {
                    mobileAccessNode = nodeList.item(0); //取第一个mobileAccess节点
                }
                // 获取mobile子节点enabled
                Node mobileChildNode = XMLTool.getChildNode(mobileAccessNode, enabledTag);
                if (mobileChildNode instanceof Element) {
                    mobileChildNode.setTextContent(Boolean.toString(mobileAccessInfo.isEnable()));
                }
                mobileChildNode = XMLTool.getChildNode(mobileAccessNode, "allow");
                if (mobileChildNode instanceof Element) {
                    mobileChildNode.setTextContent(mobileAccessInfo.getAllowRule());
                }

                mobileChildNode = XMLTool.getChildNode(mobileAccessNode, "deny");
                if (mobileChildNode instanceof Element) {
                    mobileChildNode.setTextContent(mobileAccessInfo.getDenyRule());
                }

                mobileChildNode = XMLTool.getChildNode(mobileAccessNode, "allowRuleAvailable");
                if (mobileChildNode instanceof Element) {
                    mobileChildNode.setTextContent(Boolean.toString(mobileAccessInfo.isAllowRuleAvailable()));
                }
            }
            // Save and reload run unconditionally, and their results are not returned.
            saveDocument(doc, file);
            reloadConfig();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void updateIExpressServerInfo(IExpressServerInfo iExpressServerInfo) {
        ensureNotNull("IExpressServerInfo", iExpressServerInfo);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // Same shape as updateMobileAccessInfo: root/management must exist, and a missing
            // license server element is built with just an address child.
            Node rootNode = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
            Node childNode = XMLTool.getChildNode(rootNode, iExpressLicenseServerTag);
            if (childNode == null) {
                Node iExpressServerNode = doc.createElement(iExpressLicenseServerTag);
                rootNode.appendChild(iExpressServerNode);
                Node addressNode = doc.createElement(addressTag);
                addressNode.setTextContent(iExpressServerInfo.address);
                iExpressServerNode.appendChild(addressNode);
            } else {
                // The existing branch edits only the address child, when present, of the first
                // iExpressLicenseServer in the document.
                NodeList nodeList = doc.getElementsByTagName(iExpressLicenseServerTag);
                Node iExpressServerNode = null;
                if (nodeList != null && nodeList.getLength() > 0) {
                    iExpressServerNode = nodeList.item(0);
                }
                childNode = XMLTool.getChildNode(iExpressServerNode, addressTag);
                if (childNode instanceof Element) {
                    childNode.setTextContent(iExpressServerInfo.address);
                }
            }
            saveDocument(doc, file);
            reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeIExpressServerInfo() {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node rootNode = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
            Node iExpressServerNode = XMLTool.getChildNode(rootNode, iExpressLicenseServerTag);
            // With nothing to remove there is no save, no listener notification and no reload.
            if (iExpressServerNode == null) {
                return;
            }
            rootNode.removeChild(iExpressServerNode);
            saveDocument(doc, file);
            reloadConfig();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public String initServerId() {
        lock.lock();
        try {
            String serverId = null;
            File file = getSystemFile();
            Document doc = parseFile(file);
            // An empty document gets a server root so the id attributes have somewhere to go.
            Element serverNode = doc.getDocumentElement();

            if (serverNode == null) {
                serverNode = doc.createElement(serverTag);
                doc.appendChild(serverNode);
            }

            // getOrCreateServerId keeps a valid id and replaces one whose md5 no longer matches
            // this machine. The file is saved and the config reloaded in either case.
            serverId = getOrCreateServerId(serverNode);
            saveDocument(doc, file);
            reloadConfig();
            return serverId;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void initTokenKey() {
        lock.lock();
        try {
            Document doc = parseFile(getSystemFile());
            Node node = XMLTool.getNode(doc, tokenKeyPath);
            // changed tracks whether the document now differs from the file, so repeated calls on
            // an initialized file write nothing and reload nothing.
            boolean changed = false;
            if (node == null) {
                changed = true;
                node = XMLTool.createNodes(doc, tokenKeyPath);
            }

            // A present but blank element is filled too. The random key is stored only in its
            // encrypted form.
            if (StringUtils.isBlank(node.getTextContent())) {
                changed = true;
                String str = SecureRandomTool.getInstance().getTokenKey();
                node.setTextContent(StringEncryptionUtil.encrypt(str));
            }

            if (changed) {
                saveDocument(doc, getSystemFile());
                reloadConfig();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void initJsonWebTokenSetting() {
        lock.lock();
        try {
            Document doc = parseFile(getSystemFile());
            Node jsonWebTokenSettingNode = XMLTool.getNode(doc, jsonWebTokenSettingPath);
            boolean changed = false;
            // Each missing piece is created separately and marks the document as changed.
            if (jsonWebTokenSettingNode == null) {
                changed = true;
                XMLTool.createNodes(doc, jsonWebTokenSettingPath);
            }

            Node accessTokenLifespanNode = XMLTool.getNode(doc, accessTokenLifespanPath);
            if (accessTokenLifespanNode == null) {
                changed = true;
                accessTokenLifespanNode = XMLTool.createNodes(doc, accessTokenLifespanPath);
            }

            Node pkcs8RsaPrivateKeyNode = XMLTool.getNode(doc, pkcs8RsaPrivateKeyPath);
            if (pkcs8RsaPrivateKeyNode == null) {
                changed = true;
                pkcs8RsaPrivateKeyNode = XMLTool.createNodes(doc, pkcs8RsaPrivateKeyPath);
            }

            // A blank lifespan gets the default 600; any existing value is kept as it is.
            if (StringUtils.isBlank(accessTokenLifespanNode.getTextContent())) {
                changed = true;
                int value = 600;
                accessTokenLifespanNode.setTextContent(String.valueOf(value));
            }

            // A blank key is replaced by a new 2048-bit PKCS#8 RSA private key, encrypted with
            // StringEncryptionUtil before it is stored. An existing key is kept.
            if (StringUtils.isBlank(pkcs8RsaPrivateKeyNode.getTextContent())) {
                changed = true;
                String value = generatePkcs8RsaPrivateKey(2048);
                pkcs8RsaPrivateKeyNode.setTextContent(StringEncryptionUtil.encrypt(value));
            }

            if (changed) {
                saveDocument(doc, getSystemFile());
                reloadConfig();
            }
        } finally {
            lock.unlock();
        }
    }

    private String generatePkcs8RsaPrivateKey(int bits) {
        // Hands key generation to RSAEncryptionUtil with the requested modulus size in bits.
        return RSAEncryptionUtil.genPkcs8RsaPrivateKey(bits);
    }

    @Override
    public boolean updateClusterReporter(ClusterReporterConfig clusterReporterConfig) {
        ensureNotNull("ClusterReporterConfig", clusterReporterConfig);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // Uses the first clustering element. Without it, or without its reporters child, the
            // method returns false and writes nothing.
            Node clusteringNode = doc.getElementsByTagName(clusteringTag).item(0);
            if (clusteringNode == null) {
                return false;
            }
            Node reportersNode = XMLTool.getChildNode(clusteringNode, "reporters");
            if (reportersNode == null) {
                return false;
            }
            NodeList childNodes = reportersNode.getChildNodes();
            // Removing item(0) until the live NodeList is empty clears every child, text nodes and
            // serviceToken included.
            while (childNodes.getLength() > 0) {
                reportersNode.removeChild(childNodes.item(0));
            }

            if (CollectionUtils.isNotEmpty(clusterReporterConfig.reporters)) {
                String[] items = {"reporter"};
                for (int i = 0; i < clusterReporterConfig.reporters.size(); i++) {
                    // A newline text node goes before each reporter and one after the last, so
                    // each reporter starts on its own line. adoptNode moves the element built by
                    // toNode into this document before it is appended.
                    reportersNode.appendChild(reportersNode.getOwnerDocument().createTextNode("\n"));
                    Node item = XMLTransformUtils.toNode(clusterReporterConfig.reporters.get(i), items, new Class[]{ReporterSetting.class});
                    XMLTransformUtils.toString(item);
                    reportersNode.appendChild(reportersNode.getOwnerDocument().adoptNode(item));
                }
                reportersNode.appendChild(reportersNode.getOwnerDocument().createTextNode("\n"));
            }

            // No reload follows, so the in-memory reporter list stays as it was.
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }

    }

    @Override
    @Deprecated
    public boolean updateIportalSetting(IportalSetting iportalSetting) {
        ensureNotNull("iportalSetting", iportalSetting);
        lock.lock();
        try {
            // Each step below edits rootNode in memory and returns false when an element is
            // missing. In that case nothing from this method's document is saved.
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = doc.getElementsByTagName("IportalConfig").item(0);
            if (rootNode == null) {
                return false;
            }
            // 更新iportal.xml文件对应的节点
            // 1.数据源连接池配置信息节点
            Boolean updateConnectionPoolSuccess = updateDataSourceConnectionPool(rootNode, iportalSetting);
            if (!updateConnectionPoolSuccess) {
                return false;
            }
            // 2.更新服务检测间隔配置节点
            Boolean updateServiceCheckSuccess = updateServiceCheckSetting(rootNode, iportalSetting);
            if (!updateServiceCheckSuccess) {
                return false;
            }
            // 3.更新是否允许用户注册配置节点
            Boolean updateAllowRegisterSuccess = updateAllowRegister(rootNode, iportalSetting);
            if (!updateAllowRegisterSuccess) {
                return false;
            }
            // 4.更新服务审核配置节点
            Boolean updateServiceAuditSuccess = updateServiceAuditSetting(rootNode, iportalSetting);
            if (!updateServiceAuditSuccess) {
                return false;
            }
            // 5.地图配置与自定义目录配置
            if (!updateMapsSettingNode(rootNode, iportalSetting)) {
                return false;
            }
            if (!updateCustomDirectoryNode(rootNode, iportalSetting)) {
                return false;
            }
            // 6.默认互联网地图
            if (!updateDefaultInternetMap(rootNode, iportalSetting)) {
                return false;
            }
            if (!updateDepartmentEnable(rootNode, iportalSetting)) {
                return false;
            }
            // The result is ignored, and updateMapApps only ever returns true.
            updateMapApps(rootNode, iportalSetting);
            // saveDocument's result is ignored, and true is returned whether or not the write
            // succeeded.
            saveDocument(rootNode.getOwnerDocument(), file);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Deprecated
    private static boolean updateDepartmentEnable(Node rootNode, IportalSetting iportalSetting) {
        // departmentSetting/enable must already exist; only the enable flag is written.
        Node departNode = XMLTool.getChildNode(rootNode, "departmentSetting");
        if (departNode == null) {
            return false;
        }
        Node enableNode = XMLTool.getChildNode(departNode, "enable");
        if (enableNode == null) {
            return false;
        }
        enableNode.setTextContent(String.valueOf(iportalSetting.departmentSetting.enable));
        return true;
    }

    @Deprecated
    private static boolean updateMapApps(Node rootNode, IportalSetting iportalSetting) {
        // Replaces the mapApps block: the old element is removed, and a new one is built with one
        // mapApp per entry, each holding a name child.
        Node old = XMLTool.getChildNode(rootNode, "mapApps");
        if (old == null && iportalSetting.mapApps == null) {
            return true;
        }
        // 移除
        if (old != null) {
            rootNode.removeChild(old);
        }
        // 如果为null直接返回
        if (iportalSetting.mapApps == null) {
            return true;
        }

        Node node = rootNode.getOwnerDocument().createElement("mapApps");
        // When the inner list is null, the new element is not appended, so the file ends up with
        // no mapApps element at all.
        if (iportalSetting.mapApps.mapApps != null) {
            for (IportalMapAppInfo mapAppInfo : iportalSetting.mapApps.mapApps) {
                Node mapAppNode = rootNode.getOwnerDocument().createElement("mapApp");
                Node mapAppNameNode = rootNode.getOwnerDocument().createElement(nameTag);
                mapAppNameNode.setTextContent(mapAppInfo.name);
                mapAppNode.appendChild(mapAppNameNode);
                node.appendChild(mapAppNode);
            }
            rootNode.appendChild(node);
        }
        return true;
    }

    @Deprecated
    private static boolean updateServiceAuditSetting(Node rootNode, IportalSetting iportalSetting) {
        // serviceAuditSetting/allowServiceAudit must already exist; nothing is created here.
        Node node = XMLTool.getChildNode(rootNode, "serviceAuditSetting");
        if (node == null) {
            return false;
        }
        Node allowServiceAuditNode = XMLTool.getChildNode(node, "allowServiceAudit");
        if (allowServiceAuditNode == null) {
            return false;
        }
        allowServiceAuditNode.setTextContent(String.valueOf(iportalSetting.serviceAuditSetting.allowServiceAudit));
        return true;
    }

    @Deprecated
    private static boolean updateAllowRegister(Node rootNode, IportalSetting iportalSetting) {
        // registerSetting/allowRegister must already exist; the other register fields are left
        // alone here, unlike updateRegisterSetting.
        Node node = XMLTool.getChildNode(rootNode, "registerSetting");
        if (node == null) {
            return false;
        }
        Node allowRegisterNode = XMLTool.getChildNode(node, "allowRegister");
        if (allowRegisterNode == null) {
            return false;
        }
        allowRegisterNode.setTextContent(String.valueOf(iportalSetting.registerSetting.allowRegister));
        return true;
    }

    @Deprecated
    private static boolean updateDefaultInternetMap(Node rootNode, IportalSetting iportalSetting) {
        // Writes only defaultInternetMap; the API key is handled by
        // updateDefaultInternetBuildinMap.
        Node node = XMLTool.getChildNode(rootNode, "defaultInternetBuildinMapSetting");
        if (node == null) {
            return false;
        }
        Node defaultInternetMapNode = XMLTool.getChildNode(node, "defaultInternetMap");
        if (defaultInternetMapNode == null) {
            return false;
        }
        defaultInternetMapNode.setTextContent(String.valueOf(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap));
        return true;

    }

    @Deprecated
    private static boolean updateCustomDirectoryNode(Node rootNode, IportalSetting iportalSetting) {
        // customDirectorySetting/allowCustomDirectory must already exist; String.valueOf writes a
        // null value as the text null.
        Node node = XMLTool.getChildNode(rootNode, customDirectorySettingTag);
        if (node == null) {
            return false;
        }
        Node allowCustomDirectoryNode = XMLTool.getChildNode(node, allowCustomDirectoryTag);
        if (allowCustomDirectoryNode == null) {
            return false;
        }
        allowCustomDirectoryNode.setTextContent(String.valueOf(iportalSetting.customDirectorySetting.allowCustomDirectory));
        return true;
    }

    @Deprecated
    private boolean updateMapsSettingNode(Node rootNode, IportalSetting iportalSetting) {
        if (iportalSetting == null || iportalSetting.mapsSetting == null) {
            return false;
        }
        // Saves mapsSetting to iportal.xml through the public method, then reparses the file and
        // imports that element into rootNode's document. Without the import, the caller's later
        // save of its own older copy would write the old mapsSetting back over it.
        if (!updateMapsSetting(iportalSetting.mapsSetting)) {
            return false;
        }
        Node saved = XMLTool.getChildNode(parseFile(getIportalFile()).getDocumentElement(), "mapsSetting");
        if (saved == null) {
            return false;
        }
        Node imported = rootNode.getOwnerDocument().importNode(saved, true);
        Node old = XMLTool.getChildNode(rootNode, "mapsSetting");
        if (old != null) {
            // replaceChild keeps the element's position, and appendChild adds it at the end when
            // none existed.
            rootNode.replaceChild(imported, old);
        } else {
            rootNode.appendChild(imported);
        }
        return true;
    }

    @Deprecated
    private static boolean updateServiceCheckSetting(Node rootNode, IportalSetting iportalSetting) {
        // Both interval elements must exist. The first is written before the second is checked, so
        // a missing batchCheckInterval leaves singleCheckInterval changed in memory, though the
        // caller then does not save.
        Node serviceCheckSettingNode = XMLTool.getChildNode(rootNode, "serviceCheckSetting");
        if (serviceCheckSettingNode == null) {
            return false;
        }
        Node singleCheckIntervalNode = XMLTool.getChildNode(serviceCheckSettingNode, "singleCheckInterval");
        if (singleCheckIntervalNode == null) {
            return false;
        }
        singleCheckIntervalNode.setTextContent(String.valueOf(iportalSetting.serviceCheckSetting.singleCheckInterval));

        Node batchCheckIntervalNode = XMLTool.getChildNode(serviceCheckSettingNode, "batchCheckInterval");
        if (batchCheckIntervalNode == null) {
            return false;
        }
        batchCheckIntervalNode.setTextContent(String.valueOf(iportalSetting.serviceCheckSetting.batchCheckInterval));
        return true;
    }

    private boolean updateDefaultLocalBuildinMapNode(Node rootNode, IportalDefaultLocalBuildinMapSetting iportalSetting) {
        // Patches existing elements by position and creates none. The i-th instance info goes into
        // the i-th LocalBuildinInstanceInfo element, and the k-th map name into the k-th string
        // element.
        Node defaultLocalBuildinMapSettingNode = XMLTool.getChildNode(rootNode, "defaultLocalBuildinMapSetting");
        if (defaultLocalBuildinMapSettingNode == null) {
            return false;
        }
        Node autoRegistLocalBuildinMapNode = XMLTool.getChildNode(defaultLocalBuildinMapSettingNode, "autoRegistLocalBuildinMap");
        if (autoRegistLocalBuildinMapNode == null) {
            return false;
        }
        autoRegistLocalBuildinMapNode.setTextContent(String.valueOf(iportalSetting.autoRegistLocalBuildinMap));
        Node localBuildinInstanceInfosNode = XMLTool.getChildNode(defaultLocalBuildinMapSettingNode, "localBuildinInstanceInfos");
        if (localBuildinInstanceInfosNode == null) {
            return false;
        }
        Node[] localBuildinInstanceInfoNodes = XMLTool.getChildNodes(localBuildinInstanceInfosNode,
                "com.torrerio.server.config.LocalBuildinInstanceInfo");
        if (localBuildinInstanceInfoNodes == null) {
            return false;
        }
        // The file must hold at least as many instance elements as the setting has infos, and as
        // many string elements as each info has map names, or the array index throws.
        for (int i = 0; i < iportalSetting.localBuildinInstanceInfos.length; i++) {
            Node instanceNameNode = XMLTool.getChildNode(localBuildinInstanceInfoNodes[i], "instanceName");
            if (instanceNameNode == null) {
                return false;
            }
            Node mapNamesNode = XMLTool.getChildNode(localBuildinInstanceInfoNodes[i], "mapNames");
            if (mapNamesNode == null) {
                return false;
            }
            Node[] mapNameNodes = XMLTool.getChildNodes(mapNamesNode, "string");
            if (mapNameNodes == null) {
                return false;
            }
            // String.valueOf writes a null field as the text null.
            instanceNameNode.setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].instanceName));
            for (int k = 0; k < iportalSetting.localBuildinInstanceInfos[i].mapNames.length; k++) {
                mapNameNodes[k].setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].mapNames[k]));
            }
            Node autoRegistDefaultStyleMapsNode = XMLTool.getChildNode(localBuildinInstanceInfoNodes[i], "autoRegistDefaultStyleMap");
            if (autoRegistDefaultStyleMapsNode == null) {
                return false;
            }
            autoRegistDefaultStyleMapsNode.setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].autoRegistDefaultStyleMap));
            Node defaultStyleMapsNode = XMLTool.getChildNode(localBuildinInstanceInfoNodes[i], "defaultStyleMaps");
            if (defaultStyleMapsNode == null) {
                return false;
            }
            Node[] defaultStyleMapNodes = XMLTool.getChildNodes(defaultStyleMapsNode, "com.torrerio.server.config.DefaultStyleMap");
            if (defaultStyleMapNodes == null) {
                return false;
            }
            // The same positional rule applies to default style maps: style map j fills the j-th
            // DefaultStyleMap element, whose three children must exist.
            for (int j = 0; j < iportalSetting.localBuildinInstanceInfos[i].defaultStyleMaps.length; j++) {
                Node basicMapNameNode = XMLTool.getChildNode(defaultStyleMapNodes[j], "basicMapName");
                if (basicMapNameNode == null) {
                    return false;
                }
                Node mapNameNode = XMLTool.getChildNode(defaultStyleMapNodes[j], "mapName");
                if (mapNameNode == null) {
                    return false;
                }
                Node mapCartoCSSNode = XMLTool.getChildNode(defaultStyleMapNodes[j], "mapCartoCSS");
                if (mapCartoCSSNode == null) {
                    return false;
                }
                basicMapNameNode.setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j].basicMapName));
                mapNameNode.setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j].mapName));
                mapCartoCSSNode.setTextContent(String.valueOf(iportalSetting.localBuildinInstanceInfos[i].defaultStyleMaps[j].mapCartoCSS));
            }
        }
        return true;
    }

    @Deprecated
    private static boolean updateDataSourceConnectionPool(Node rootNode, IportalSetting iportalSetting) {
        Node dataSourceConnectionPoolInfoNode = XMLTool.getChildNode(rootNode, "dataSourceConnectionPoolInfo");
        if (dataSourceConnectionPoolInfoNode == null) {
            return false;
        }
        //逐个更新xml中已有且有文本内容的配置节点
        for (int j = 0; j < dataSourceConnectionPoolInfoNode.getChildNodes().getLength(); j++) {
            Node childNode = dataSourceConnectionPoolInfoNode.getChildNodes().item(j);
            if (!(childNode instanceof Element)) {
                continue;
            }
            Element element = (Element) childNode;
            Text firstChild = (Text) element.getFirstChild();
            if (firstChild == null || firstChild.getData() == null) {
                continue;
            }
            String nodeName = (element).getNodeName();
            Node propertieNode = XMLTool.getChildNode(dataSourceConnectionPoolInfoNode, nodeName);
            if (propertieNode == null) {
                return false;
            }
            // Each known element name maps to one field; unknown names are left alone.
            // String.valueOf writes null fields as the text null.
            if (nodeName.equals("dbType")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.dbType));
            }
            if (nodeName.equals("driverClass")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.driverClass));
            }
            if (nodeName.equals("jdbcUrl")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl));
            }
            if (nodeName.equals("maxPoolSize")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxPoolSize));
            }
            if (nodeName.equals("initialPoolSize")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.initialPoolSize));
            }
            if (nodeName.equals("minPoolSize")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.minPoolSize));
            }
            if (nodeName.equals("maxIdleTime")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxIdleTime));
            }
            if (nodeName.equals("maxWait")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxWait));
            }
            if (nodeName.equals("username")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.username));
            }
            if (nodeName.equals("password")) {
                propertieNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.password));
            }
        }
        return true;
    }

    @Override
    public boolean updateClusterServiceConfig(ClusterServiceConfig clusterServiceConfig) {
        ensureNotNull("ClusterServiceConfig", clusterServiceConfig);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // Edits the first clusterService element. enabled, monitorPeriod and balancer must
            // already exist, or false is returned and nothing is saved.
            Node clusterServiceNode = doc.getElementsByTagName("clusterService").item(0);
            if (clusterServiceNode == null) {
                return false;
            }
            Node enabledNode = XMLTool.getChildNode(clusterServiceNode, enabledTag);
            if (enabledNode == null) {
                return false;
            }
            enabledNode.setTextContent(String.valueOf(clusterServiceConfig.enabled));
            Node monitorNode = XMLTool.getChildNode(clusterServiceNode, "monitorPeriod");
            if (monitorNode == null) {
                return false;
            }
            monitorNode.setTextContent(String.valueOf(clusterServiceConfig.interval));
            Node balancerNode = XMLTool.getChildNode(clusterServiceNode, "balancer");
            if (balancerNode == null) {
                return false;
            }
            balancerNode.setTextContent(String.valueOf(clusterServiceConfig.balancer));
            //更新filters
            if (clusterServiceConfig.filterSettings != null) {
                Element nodeIncludeServices = (Element) XMLTool.getChildNode(clusterServiceNode, "clusterServiceFilters");
                if (nodeIncludeServices == null) {
                    nodeIncludeServices = clusterServiceNode.getOwnerDocument().
                            createElement("clusterServiceFilters");
                    clusterServiceNode.appendChild(nodeIncludeServices);
                }
                new ClusterServiceConfigWriter().clearNode(nodeIncludeServices);

                for (int i = 0; i < clusterServiceConfig.filterSettings.size(); i++) {
                    ClusterServiceFilterSetting filterSetting = clusterServiceConfig.filterSettings.get(i);
                    // Null entries and entries without filterType are skipped; filterType becomes
                    // the class attribute, and interface and component names are added only when
                    // set.
                    if (filterSetting == null || filterSetting.filterType == null) {
                        continue;
                    }

                    Element nodeService = nodeIncludeServices.getOwnerDocument().createElement("ClusterServiceFilter");
                    nodeIncludeServices.appendChild(nodeService);

                    nodeService.setAttribute(nameTag, filterSetting.name);
                    nodeService.setAttribute("class", filterSetting.filterType);
                    if (filterSetting.interfaceName != null) {
                        nodeService.setAttribute("interfaceName", filterSetting.interfaceName);
                    }
                    if (filterSetting.componentName != null) {
                        nodeService.setAttribute("componentName", filterSetting.componentName);
                    }
                }
            }
            // No reload follows this save.
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateMetaInfo(MetaInfo metaInfo) {
        ensureNotNull("metaInfo", metaInfo);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);

            // The three groups are cleared and rewritten in order. A false from any of them
            // returns before saving, so edits to the earlier groups are dropped with the Document.
            if (!updateTypeDefinitions(doc, "component-types",
                    "component-type", metaInfo.compoenntTypeDefinitions)) {
                return false;
            }

            if (!updateTypeDefinitions(doc, "interface-types",
                    "interface-type", metaInfo.interfaceTypeDefinitions)) {
                return false;
            }

            if (!updateTypeDefinitions(doc, "provider-types",
                    "provider-type", metaInfo.providerTypeDefinitions)) {
                return false;
            }
            // Reload runs only after a successful write.
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean removeInterfaceSetting(String name) {
        lock.lock();
        try {
            ensureNotNull(nameTag, name);
            // 如果interface被删除, 删除其他节点中配置的 interface
            removeInterfaceFromSettings(name);
            // removeInterfaceFromSettings has already saved each component and set that referred
            // to the interface before this delete runs.
            return saveSetting(deleteAction, InterfaceSetting.class, name, null);
        } finally {
            lock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.torrerio.server.config.ConfigWriter#updateHarLogConfig(com.torrerio.server.config.HarLogConfig)
     */
    @Override
    public boolean updateHarLogConfig(HarLogConfig harLogConfig) {
        ensureNotNull("harLogConfig", harLogConfig);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // harLog sits directly under the root, and each child is created only when missing.
            Node server = doc.getDocumentElement();
            Node harLog = XMLTool.getChildNode(server, "harLog");
            if (harLog == null) {
                harLog = doc.createElement("harLog");
                server.appendChild(harLog);
            }
            Node enabled = XMLTool.getChildNode(harLog, enabledTag);
            if (enabled == null) {
                enabled = doc.createElement(enabledTag);
                harLog.appendChild(enabled);
            }
            enabled.setTextContent(String.valueOf(harLogConfig.enabled));
            Node nameNode = XMLTool.getChildNode(harLog, nameTag);
            if (nameNode == null) {
                nameNode = doc.createElement(nameTag);
                harLog.appendChild(nameNode);
            }
            nameNode.setTextContent(harLogConfig.name);
            Node monitorURLs = XMLTool.getChildNode(harLog, "monitorURLs");
            if (monitorURLs == null) {
                monitorURLs = doc.createElement("monitorURLs");
                harLog.appendChild(monitorURLs);
            }
            NodeList childNodes = monitorURLs.getChildNodes();
            if (childNodes != null) {
                // Iterates backwards because the NodeList is live: removing index i shifts later
                // items down, which a forward loop would skip. Only element children are removed;
                // whitespace text stays.
                for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                    Node node = childNodes.item(i);
                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        monitorURLs.removeChild(node);
                    }
                }
            }
            String[] urls = harLogConfig.monitorURLs;
            // A null URL array leaves monitorURLs empty.
            if (urls != null) {
                for (String url : urls) {
                    Element monitorURLNode = doc.createElement("monitorURL");
                    monitorURLNode.setTextContent(url);
                    monitorURLs.appendChild(monitorURLNode);
                }
            }
            boolean result = saveDocument(doc, file) && reloadConfig();
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新配置文件中关于定时重启的配置
     *
     * @param scheduledRestartSetting
     *         定时重启配置
     */
    @Override
    public boolean updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
        ensureNotNull("setting", scheduledRestartSetting);
        lock.lock();
        try {
            final String scheduledTasksTag = "scheduledTasks";
            final String scheduledRestartTag = "scheduledRestart";

            File file = getSystemFile();
            Document doc = parseFile(file);
            // scheduledTasks is created under the root when missing.
            Node tasks = XMLTool.getChildNode(doc.getDocumentElement(), scheduledTasksTag);
            if (tasks == null) {
                tasks = doc.createElement(scheduledTasksTag);
                doc.getDocumentElement().appendChild(tasks);
            }

            // Only the first scheduledRestart is removed; the new serialization is appended at the
            // end of scheduledTasks.
            Node scheduledRestart = XMLTool.getChildNode(tasks, scheduledRestartTag);
            if (scheduledRestart != null) {
                tasks.removeChild(scheduledRestart);
            }

            Node scheduledRestartNode = XMLTransformUtils.toNode(scheduledRestartSetting, new String[]{scheduledRestartTag},
                    new Class[]{ScheduledRestartSetting.class});

            // adoptNode moves the element built by toNode into this document, so appendChild
            // accepts it.
            tasks.appendChild(doc.adoptNode(scheduledRestartNode));

            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.torrerio.server.config.ConfigWriter#updateScheduledBackupSetting
     * (com.torrerio.server.config.ScheduledBackupSetting)
     */
    @Override
    public boolean updateScheduledBackupSetting(ScheduledBackupSetting scheduledBackupSetting) {
        ensureNotNull("setting", scheduledBackupSetting);
        lock.lock();
        try {
            final String scheduledTasksTag = "scheduledTasks";
            final String scheduledBackupTag = "scheduledBackup";

            File file = getSystemFile();
            Document doc = parseFile(file);
            Node tasks = XMLTool.getChildNode(doc.getDocumentElement(), scheduledTasksTag);
            if (tasks == null) {
                tasks = doc.createElement(scheduledTasksTag);
                doc.getDocumentElement().appendChild(tasks);
            }

            // Same replacement as the restart task: the first scheduledBackup goes, and the new
            // one is appended at the end of scheduledTasks.
            Node scheduledBackup = XMLTool.getChildNode(tasks, scheduledBackupTag);
            if (scheduledBackup != null) {
                tasks.removeChild(scheduledBackup);
            }

            Node scheduledBackupNode = XMLTransformUtils.toNode(scheduledBackupSetting, new String[]{scheduledBackupTag},
                    new Class[]{ScheduledBackupSetting.class});
            tasks.appendChild(doc.adoptNode(scheduledBackupNode));

            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.torrerio.server.config.ConfigWriter#updateMessageQueueConfig(com.torrerio.server.config.MessageQueueConfig)
     */
    @Override
    public boolean updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        lock.lock();
        try {

            final String messageQueueTag = "messageQueue";

            File file = getSystemFile();
            Document doc = parseFile(file);
            // The first messageQueue under the root is removed and a fresh serialization is
            // appended, so the block moves to the end of the root.
            Node messageQueue = XMLTool.getChildNode(doc.getDocumentElement(), messageQueueTag);
            if (messageQueue != null) {
                doc.getDocumentElement().removeChild(messageQueue);
            }
            Node messageQueueNode = XMLTransformUtils.toNode(messageQueueConfig, new String[]{messageQueueTag},
                    new Class[]{MessageQueueConfig.class});
            messageQueueNode = doc.adoptNode(messageQueueNode);
            doc.getDocumentElement().appendChild(messageQueueNode);

            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateEmailNotifierSetting(EmailNotifierSetting emailNotifier) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node emailNotifierNode = XMLTool.getNode(doc, new String[]{serverTag, emailNotifierTag});
            // A null setting removes server/emailNotifier and saves only when it existed. Either
            // way the config is reloaded and that result is returned.
            if (emailNotifier == null) {
                //删除节点
                if (emailNotifierNode != null) {
                    Node parentNode = emailNotifierNode.getParentNode();
                    parentNode.removeChild(emailNotifierNode);
                    saveDocument(doc, file);
                }
            } else {
                //创建节点
                if (emailNotifierNode == null) {
                    XMLTool.createNodes(doc, new String[]{serverTag, emailNotifierTag});
                }
                //配置节点
                setNodeText(emailNotifier.level, doc, serverTag, emailNotifierTag, "level");
                setNodeText(String.valueOf(emailNotifier.interval), doc, serverTag, emailNotifierTag, "interval");
                setNodeText(String.valueOf(emailNotifier.errorImmediatelyNotify), doc, serverTag, emailNotifierTag, "errorImmediatelyNotify");
                setNodeText(emailNotifier.emailAddress, doc, serverTag, emailNotifierTag, "emailAddress");
                setNodeText(emailNotifier.smtpHost, doc, serverTag, emailNotifierTag, "smtpHost");
                setNodeText(String.valueOf(emailNotifier.smtpPort), doc, serverTag, emailNotifierTag, "smtpPort");
                setNodeText(emailNotifier.smtpUserName, doc, serverTag, emailNotifierTag, "smtpUserName");
                String smtpPassword = emailNotifier.smtpPassword;
                // A null or empty password is written as is, and for null that removes the
                // element; any other password is stored DES-encrypted.
                if (StringUtils.isNotEmpty(smtpPassword)) {
                    smtpPassword = DESUtil.encryptString(smtpPassword);
                }
                setNodeText(smtpPassword, doc, serverTag, emailNotifierTag, "smtpPassword");
                saveDocument(doc, file);
            }
            return reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateServiceToken(String serviceToken) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // The token is stored encrypted, and the path is created on first use.
            Node node = XMLTool.getNode(doc, serviceTokenPath);
            if (node == null) {
                node = XMLTool.createNodes(doc, serviceTokenPath);
            }
            node.setTextContent(StringEncryptionUtil.encrypt(serviceToken));
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateProxyAliasesSetting(ProxyAliasesSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node proxyAliasesNode = XMLTool.getNode(doc, new String[]{serverTag, "proxyAliases"});
            // Null removes proxyAliases. Otherwise getAliases() becomes its text, and a null alias
            // string removes the element through setNodeText.
            if (setting == null) {
                //删除节点
                if (proxyAliasesNode != null) {
                    proxyAliasesNode.getParentNode().removeChild(proxyAliasesNode);
                    saveDocument(doc, file);
                }
            } else {
                //创建节点
                if (proxyAliasesNode == null) {
                    XMLTool.createNodes(doc, new String[]{serverTag, "proxyAliases"});
                }
                //配置节点
                setNodeText(setting.getAliases(), doc, serverTag, "proxyAliases");
                saveDocument(doc, file);
            }
            return reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Package-private hook to replace the lock; see the lock field for when it may be called.
     */
    void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    /**
     * Only InvalidConfigException is turned into false with a warning. Other runtime exceptions
     * from reload propagate to the caller after the file has already been saved.
     */
    private boolean reloadConfig() {
        try {
            config.reload();
        } catch (InvalidConfigException e) {
            logger.warn(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 操作StorageSetting
     *
     * @param action 创建 删除 更新
     * @param setting 需要保存的setting
     * @param id id 用于标识更新或者删除的存在的id
     * @return 是否操作成功
     */
    private boolean saveStorageSetting(String action, StorageSetting setting, String id) {
        // Called with the lock already held. Create appends a new storage element; update and
        // delete act on every storage whose id child text equals id, because the loop does not
        // stop at the first match.
        boolean success = false;
        File file = getSystemFile();
        Document doc = parseFile(file);
        Node server = doc.getDocumentElement();
        if (server == null) {
            server = doc.createElement(serverTag);
            doc.appendChild(server);
        }
        Node storages = XMLTool.getChildNode(server, storagesTag);
        if (storages == null) {
            storages = doc.createElement(storagesTag);
            server.appendChild(storages);
        }
        StorageSettingWriter writer = new StorageSettingWriter();
        if (action.equals(createAction)) {
            Element item = doc.createElement(storageTag);
            writer.write(item, setting);
            success = storages.appendChild(item) != null;
        } else if (action.equals(updateAction) || action.equals(deleteAction)) {
            // id must be non-null for update and delete, since id.equals is called for each
            // storage that has an id child.
            for (Node child : XMLTool.getChildNodes(storages, storageTag)) {
                Node idNode = XMLTool.getChildNode(child, "id");
                // 如果是删除或者更新 需要 已存在
                if (idNode != null && id.equals(XMLTool.getNodeText(idNode))) {
                    if (action.equals(deleteAction)) {
                        success = storages.removeChild(child) != null;
                    } else {
                        writer.write(child, setting);
                        success = true;
                    }
                }
            }
        }
        // Nothing is written when no element matched, so an unknown id returns false and leaves
        // the file unchanged.
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    private void updateOAuthMeta(String metaConfig) {
        File file = getSystemFile();
        Document doc = parseFile(file);
        Node server = doc.getDocumentElement();
        if (server == null) {
            server = doc.createElement(serverTag);
            doc.appendChild(server);
        }

        Node oAuthMetas = XMLTool.getChildNode(server, oAuthMetasTag);
        if (oAuthMetas == null) {
            oAuthMetas = doc.createElement(oAuthMetasTag);
            server.appendChild(oAuthMetas);
        }

        // Keeps a single oAuthMeta element and replaces its text. The save result is dropped, and
        // no reload follows.
        Node oAuthMeta = XMLTool.getChildNode(oAuthMetas, oAuthMetaTag);
        if (oAuthMeta == null) {
            oAuthMeta = doc.createElement(oAuthMetaTag);
            oAuthMeta.setTextContent(metaConfig);
            oAuthMetas.appendChild(oAuthMeta);
        } else {
            oAuthMeta.setTextContent(metaConfig);
        }

        saveDocument(doc, file);
    }

    private boolean saveOAuthConfig(String action, OAuthConfig config, String id) {
        boolean success = false;
        File file = getSystemFile();
        Document doc = parseFile(file);
        Node server = doc.getDocumentElement();
        if (server == null) {
            server = doc.createElement(serverTag);
            doc.appendChild(server);
        }
        Node oauthConfigs = XMLTool.getChildNode(server, oAuthConfigsTag);
        if (oauthConfigs == null) {
            oauthConfigs = doc.createElement(oAuthConfigsTag);
            server.appendChild(oauthConfigs);
        }
        OAuthConfigWriter writer = new OAuthConfigWriter();
        if (action.equals(createAction)) {
            Element item = doc.createElement(oAuthConfigTag);
            writer.write(item, config);
            success = oauthConfigs.appendChild(item) != null;
        } else if (action.equals(updateAction) || action.equals(deleteAction)) {
            // Same matching rule as saveStorageSetting: every oAuthConfig whose id text equals id
            // is updated or removed, and id must be non-null for those actions.
            for (Node child : XMLTool.getChildNodes(oauthConfigs, oAuthConfigTag)) {
                Node idNode = XMLTool.getChildNode(child, "id");
                // 如果是删除或者更新 需要 已存在
                if (idNode != null && id.equals(XMLTool.getNodeText(idNode))) {
                    if (action.equals(deleteAction)) {
                        success = oauthConfigs.removeChild(child) != null;
                    } else {
                        writer.write(child, config);
                        success = true;
                    }
                }
            }
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    private boolean saveGlobalProperties(Map<String, String> properties) {
        boolean saveSuccuss = true;
        ensureNotNull(propertiesTag, properties);
        // configProperties comes from the in-memory Config and is not refreshed inside the loop.
        // Each key gets its own saveProperty call, which parses and writes the system file.
        Map<String, String> configProperties = config.getProperties();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            boolean success = false;
            // Create or update is chosen by what the in-memory config holds. Config is reloaded
            // once after the loop.
            if (configProperties.containsKey(key)) {
                success = saveProperty(updateAction, key, value);
            } else {
                success = saveProperty(createAction, key, value);
            }
            // The first failing key stops the loop; keys already written stay written.
            if (!success) {
                saveSuccuss = false;
                break;
            }
        }
        reloadConfig();
        return saveSuccuss;
    }

    /**
     * 添加删除全局属性
     *
     * @param action
     * @param name
     * @param value
     * @return
     */
    private boolean saveProperty(String action, String name, Object value) {
        // Each global property is an element named after its key under root/properties, with the
        // value as text. For example, key cacheSize with value 20 is stored as a cacheSize element
        // holding 20.
        boolean success = false;
        File file = getSystemFile();
        Document doc = parseFile(file);
        Node server = doc.getDocumentElement();
        if (server == null) {
            server = doc.createElement(serverTag);
            doc.appendChild(server);
        }
        Node properties = XMLTool.getChildNode(server, propertiesTag);
        if (properties == null) {
            properties = doc.createElement(propertiesTag);
            server.appendChild(properties);
        }
        // Create and update are handed to savePropertyNode; only delete is handled here.
        if (action.equals(createAction) || action.equals(updateAction)) {
            success = savePropertyNode(action, doc, name, value, server);
        } else if (action.equals(deleteAction)) {
            Node propertyNode = XMLTool.getChildNode(properties, name);
            int index = 0;
            if (propertyNode == null) {
                //不存在此节点
            }
            // 删除节点
            success = properties.removeChild(propertyNode) != null;
        }

        // The file is saved only when the action succeeded, and the save result is returned.
        if (success) {
            return saveDocument(doc, file);
        }
        return success;
    }

    /**
     * 拷贝node到document下
     *
     * @param document
     * @param parent
     * @param node
     */
    private void copyNode(Document document, Node parent, Node node) {
        // Rebuilds node inside document rather than importing it: the element, its attributes and
        // its element children are recreated recursively. Non-element nodes add nothing. Example:
        // an element a with attribute x=1 and a child b holding t comes out the same.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Node copy = document.createElement(node.getNodeName());
        String nodeValue = node.getNodeValue();
        if (nodeValue != null) {
            copy.setNodeValue(nodeValue);
        }
        parent.appendChild(copy);
        // copy attributes
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            Attr copiedAttr = document.createAttribute(attr.getNodeName());
            copiedAttr.setNodeValue(attr.getNodeValue());
            copy.getAttributes().setNamedItem(copiedAttr);
        }
        // copy child node
        NodeList childNodes = node.getChildNodes();
        boolean isCopyText = false;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                isCopyText = true;
                copyNode(document, copy, childNode);
            }
        }
        // isCopyText is true once an element child has been copied. Only leaves get their text, so
        // mixed content such as hi followed by an empty b loses hi.
        if (!isCopyText) {
            copy.setTextContent(node.getTextContent());
        }
    }

    /**
     * 确认路径正确，如果节点不存在，创造相应路径上的节点，并返回
     *
     * @param document
     * @param pathNames
     * @return
     */
    private Node getOrCreatePath(Document document, String... pathNames) {
        // Walks from the root element, not the Document, so the root's name is left out of
        // pathNames; missing steps are appended as new elements. Example: management, security
        // gives root/management/security.
        Node newNode = document.getDocumentElement();
        for (String pathName : pathNames) {
            Node childNode = XMLTool.getChildNode(newNode, pathName);
            if (childNode == null) {
                childNode = document.createElement(pathName);
                newNode.appendChild(childNode);
            }
            newNode = childNode;
        }
        return newNode;
    }

    /**
     * 设置节点内容，当内容为null时，删除该节点
     *
     * @param value
     * @param doc
     * @param pathNames
     */
    private void setNodeText(String value, Document doc, String... pathNames) {
        // pathNames starts with the root element's name, because XMLTool.getNode receives the
        // Document. A null value removes the existing element but leaves its parents.
        Node node = XMLTool.getNode(doc, pathNames);
        if (value == null) {
            if (node != null) {
                Node parentNode = node.getParentNode();
                parentNode.removeChild(node);
            }
        } else {
            if (node == null) {
                node = XMLTool.createNodes(doc, pathNames);
            }
            node.setTextContent(value);
        }
    }

    /**
     * 更新 instance的节点
     *
     * @param action
     * @param name
     * @param intanceInfo
     * @return
     */
    private boolean updateInstanceInfoInFile(String action, String name, InstanceInfo intanceInfo) {
        File file = null;
        // The file is the one holding the instance's component, or failing that its component set,
        // so the instance lands in the same file as what it instantiates.
        if (intanceInfo.componentName != null) {
            file = findServicesFile(ComponentSetting.class, intanceInfo.componentName);
        }
        if (file == null && intanceInfo.componentSetName != null) {
            file = findServicesFile(ComponentSettingSet.class, intanceInfo.componentSetName);
        }
        if (file == null) {
            logger.info(resourceManager.getMessage(
                    ServerConfigResource.CONFIGWRITER_UPDATEINSTANCEINFOCONFIGDOCUMEN_INSTANCE_SC_OR_SCSET_NOT_EXIST,
                    name));
            return false;
        }
        Document doc = parseFile(file);
        Node application = doc.getDocumentElement();
        // The root may itself be application or may contain one; in the second case a missing
        // application is created.
        application = "application".equalsIgnoreCase(application.getNodeName())
                ? application
                : null;
        if (application == null) {
            // 找到application结点
            application = XMLTool.getChildNode(doc.getDocumentElement(), applicationTag);
            if (application == null) {
                application = doc.createElement(applicationTag);
                doc.getDocumentElement().appendChild(application);
            }
        }
        Node instanceNode = XMLTool.getChildNode(application, instancesTag);
        if (instanceNode == null) {
            instanceNode = doc.createElement(instancesTag);
            application.appendChild(instanceNode);
        }
        boolean success = false;
        // Only create and update are handled; any other action returns false without writing.
        if (action.equals(createAction) || action.equals(updateAction)) {
            success = saveInstanceInfoNode(action, doc, instanceNode, name, intanceInfo);
        } else {
            return success;
        }

        if (success) {
            return saveDocument(doc, file);
        }
        return success;
    }

    private boolean saveDocument(Document document, File file) {
        try {
            // Listeners are notified once the write returns, whatever its boolean result. Callers
            // run reloadConfig after this returns, so listeners see the Config before that reload.
            // An IOException or DocumentException is logged and skips the notification.
            boolean result = XMLTool.saveWithPrettyPrint(document, file);
            //通知监听器进行相应处理
            notifyListeners();
            return result;
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        } catch (DocumentException e) {
            logger.warn(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 获取服务器识别码，识别码不存在或不合法则重新生成
     *
     * @param serverNode 配置树根结点
     * @return 服务器识别码
     */
    private String getOrCreateServerId(Element serverNode) {
        // id and md5 are attributes of the root. A missing one, or a digest that no longer matches
        // this machine, leads to a new id.
        String id = XMLTool.getAttribute(serverNode, "id");
        String md5 = XMLTool.getAttribute(serverNode, "md5");
        if (id == null || md5 == null || !checkServerId(id, md5)) {
            id = generateServerId(serverNode);
        }
        return id;
    }

    /**
     * 检查服务器识别码是否被修改过
     *
     * @param id     服务器识别码配置项
     * @param md5Str 服务器识别码验证MD5
     * @return 服务器识别码是否合法
     */
    private boolean checkServerId(String id, String md5Str) {
        // Recomputes the digest for id on this machine and compares it with the stored comma list
        // through MessageDigest.isEqual. The digest covers the config directory and the hardware
        // addresses, so moving the directory or changing network cards fails the check and a new
        // id is made.
        byte[] actual = computeMachineDigest(id);
        byte[] current = parseByteArray(md5Str);
        return current != null && MessageDigest.isEqual(actual, current);
    }

    private byte[] parseByteArray(String md5Str) {
        // Turns the comma list written by bytesToString back into signed bytes; for example
        // 12,-5,33 gives 12, -5 and 33. An entry outside -128..127 or not a number gives null, and
        // so does an empty string, which splits into one empty entry.
        String[] str = md5Str.split(",");
        byte[] md5 = new byte[str.length];
        for (int i = 0; i < md5.length; i++) {
            try {
                md5[i] = Byte.parseByte(str[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return md5;
    }

    private byte[] computeMachineDigest(String id) {
        // The digest input is the id, then the config directory path, then each non-null hardware
        // address rendered by bytesToString. The addresses are sorted as strings so the order in
        // which interfaces are listed does not matter.
        StringBuilder builder = new StringBuilder(id);
        builder.append(configDirectory);

        Enumeration<NetworkInterface> nics = null;
        try {
            nics = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            logger.debug("NetworkInterface.getNetworkInterfaces() exception.", e);
        }
        if (nics != null) {
            List<String> digests = new LinkedList<String>();
            // A failure on one interface is logged and that interface skipped. If the list cannot
            // be read at all, only id and directory are hashed.
            while (nics.hasMoreElements()) {
                NetworkInterface nic = nics.nextElement();
                try {
                    byte[] mac = nic.getHardwareAddress();
                    if (mac != null) {
                        digests.add(bytesToString(mac));
                    }
                } catch (SocketException e) {
                    logger.debug("getHandwareAddress exception:" + nic.getDisplayName() + ".", e);
                } catch (RuntimeException e) {
                    logger.debug("getHandwareAddress exception:" + nic.getDisplayName() + ".", e);
                }
            }
            Collections.sort(digests);
            IterableUtil.iterate(digests, new IterableUtil.Visitor<String>() {
                @Override
                public boolean visit(String digest) {
                    builder.append(digest);
                    return false;
                }
            });
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the id's UTF-8 bytes are returned; checkServerId goes through this same
            // method, so both sides of its comparison come from the same path.
            return id.getBytes(StandardCharsets.UTF_8);
        }
        String digitString = builder.toString();
        byte[] result = digest.digest(digitString.getBytes(StandardCharsets.UTF_8));
        logger.debug("digest:" + digitString + ";result:" + bytesToString(result));
        return result;
    }

    private String bytesToString(byte[] bytes) {
        // Joins signed byte values with commas and no spaces; for example 1, -2, 3 becomes 1,-2,3,
        // and an empty array gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (bytes.length > 0) {
            builder.append(bytes[0]);
        }
        for (int i = 1; i < bytes.length; i++) {
            builder.append(',').append(bytes[i]);
        }
        return builder.toString();
    }

    /**
     * 为配置树生成服务器识别码
     *
     * @param serverNode 配置树根结点
     * @return 服务器识别码
     */
    private String generateServerId(Element serverNode) {
        // Removes child elements named id or md5 under the root; the attributes themselves are
        // overwritten by setAttribute below.
        String[] attrNames = new String[]{"id", "md5"};
        for (String name : attrNames) {
            Node node = XMLTool.getChildNode(serverNode, name);
            if (node != null) {
                serverNode.removeChild(node);
            }
        }
        // A random UUID with its hyphens removed, 32 hexadecimal characters. The md5 attribute
        // stores this machine's digest of that id.
        String id = UUID.randomUUID().toString().replace("-", "");
        String md5Str = bytesToString(computeMachineDigest(id));
        serverNode.setAttribute("id", id);
        serverNode.setAttribute("md5", md5Str);
        return id;
    }

    /**
     * 更新指定节点的值
     */
    private boolean updateTypeDefinitions(Document doc, String rootNodeName, String subNodeName,
                                          List<TypeDefinition> typeDefinitions) {
        // Clearing runs before writing, so when writeTypeDefinitions fails on a null list the
        // group is already empty in the Document; the caller then returns without saving.
        if (clearManagementChildren(doc, rootNodeName, subNodeName)) {
            return writeTypeDefinitions(doc, rootNodeName, typeDefinitions);
        }

        return false;
    }

    private boolean clearManagementChildren(Document doc, String rootNodeName, String subNodeName) {
        // root/management must exist. The group element is created when missing, and every sub
        // element with the given name is removed from it.
        Node root = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
        if (root == null) {
            return false;
        }

        Node rootId = XMLTool.getChildNode(root, rootNodeName);
        if (rootId == null) {
            rootId = doc.createElement(rootNodeName);
            root.appendChild(rootId);
        }

        if (rootId == null) {
            return false;
        }

        for (Node node : XMLTool.getChildNodes(rootId, subNodeName)) {
            if (node != null) {
                rootId.removeChild(node);
            }
        }
        return true;
    }

    private boolean writeTypeDefinitions(Document doc, String rootNodeName, List<TypeDefinition> typeDefinitions) {
        Node root = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
        if (root == null) {
            return false;
        }

        Node rootId = XMLTool.getChildNode(root, rootNodeName);
        if (rootId == null) {
            rootId = doc.createElement(rootNodeName);
            root.appendChild(rootId);
        }

        if (typeDefinitions == null) {
            return false;
        }

        // Each definition becomes one element named for its group, with alias and configClass
        // attributes and the type key as text. Example: in component-types, type map with alias
        // Map and configType X gives a component-type element with alias Map, configClass X and
        // text map.
        for (TypeDefinition definition : typeDefinitions) {
            Node typeNode = null;
            // xml创建指定类型的节点
            if (rootId.getNodeName().equalsIgnoreCase("component-types")) {
                typeNode = doc.createElement("component-type");
            } else if (rootId.getNodeName().equalsIgnoreCase("provider-types")) {
                typeNode = doc.createElement("provider-type");
            } else if (rootId.getNodeName().equalsIgnoreCase("interface-types")) {
                typeNode = doc.createElement("interface-type");
            }
            String key = definition.type;
            String attrAlias = "alias";
            String attrType = "configClass";
            String alias = definition.alias;
            String type = definition.configType;
            if (typeNode != null) {
                Element ite = (Element) typeNode;
                ite.setAttribute(attrAlias, alias);
                ite.setAttribute(attrType, type);
                ite.setTextContent(key);
                rootId.appendChild(typeNode);
            }
        }

        return true;
    }


    /**
     * 判断参数是否为null，为null时由Preconditions抛出异常
     *
     * @param name  参数中某个变量名字
     * @param value 该变量的值
     */
    private void ensureNotNull(String name, Object value) {
        // Every check uses the same message key, with the name argument filled in so the message
        // says which argument was null.
        Preconditions.ensureNotNull(value, resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_REMOVEINTERFACESETTING_ARGUMENT_NULL, name));
    }

    /**
     * 该方法用于创建、更新、删除componentSetting interfaceSetting等配置节点
     *
     * @param action 操作类型
     * @param type  指明要操作的节点类型
     * @param name  name对应节点的name属性
     * @param value 节点内容
     * @return 是否操作成功
     */
    private boolean saveSetting(String action, Class type, String name, Object value) {
        boolean success = false;
        // The file is whichever service file already holds an element of this type and name;
        // otherwise it is the interface file for interfaces or the main service file for the rest.
        File file = findServicesFile(type, name);
        Document doc = parseFile(file);
        // The root may be application itself or may contain it; a missing application child is
        // created.
        Node application = doc.getDocumentElement();
        application = "application".equalsIgnoreCase(application.getNodeName())
                ? application
                : null;
        if (application == null) {
            // 找到application结点
            application = XMLTool.getChildNode(doc.getDocumentElement(), applicationTag);
            if (application == null) {
                application = doc.createElement(applicationTag);
                doc.getDocumentElement().appendChild(application);
            }
        }

        //查找键为providerSets的节点
        Node providerSets = XMLTool.getChildNode(application, providerSetsTag);
        if (providerSets == null) {
            providerSets = doc.createElement(providerSetsTag);
            application.appendChild(providerSets);
        }
        //查找键为componentSets的节点
        Node componentSets = XMLTool.getChildNode(application, componentSetsTag);
        if (componentSets == null) {
            componentSets = doc.createElement(componentSetsTag);
            application.appendChild(componentSets);
        }

        // Create and update throw ItemExistsException from the node writers for a duplicate or
        // missing name, rather than returning false.
        if (action.equals(createAction) || action.equals(updateAction)) {
            success = saveSettingNode(action, doc, type, name, value, application);
        } else if (action.equals(deleteAction)) {
            if (type.equals(ProviderSettingSet.class)) {
                //如果删除ProviderSettingSet 直接从节点集合providerSets中进行删除
                success = removeChildByName(providerSets, providerSetTag, name);
            } else if (type.equals(ProviderSetting.class)) {
                //删除ProviderSetting,直接从节点集合providers进行删除
                success = removeChildByName(XMLTool.getChildNode(application, providersTag),
                        providerTag, name);
            } else if (type.equals(ComponentSettingSet.class)) {
                //删除ComponentSettingSet 直接从节点集合componentSets中进行删除
                success = removeChildByName(componentSets, componentSetTag, name);
            } else if (type.equals(ComponentSetting.class)) {
                //删除ComponentSetting,直接从节点集合components进行删除
                success = removeChildByName(XMLTool.getChildNode(application, componentsTag),
                        componentTag, name);
            } else if (type.equals(InterfaceSetting.class)) {
                //删除InterfaceSetting,直接从节点集合interfaces进行删除
                success = removeChildByName(XMLTool.getChildNode(application, interfacesTag), interfaceTag, name);
            } else if (type.equals(InstanceInfo.class)) {
                // 删除instance，如果没有instances标签，创建一个。
                if (XMLTool.getChildNode(application, instancesTag) == null) {
                    application.appendChild(doc.createElement(instancesTag));
                }
                success = removeChildByName(XMLTool.getChildNode(application, instancesTag),
                        instanceTag, name);
            }
        }

        // The file is saved only when something changed. A delete that matches nothing returns
        // false without writing, although findServicesFile may already have created an empty
        // service file.
        if (success) {
            return saveDocument(doc, file);
        }
        return success;
    }

    private boolean saveSettingNode(String action, Document doc, Class type, String name, Object value,
                                    Node application) {
        boolean success = false;
        // InstanceInfo is not handled here; it is saved through updateInstanceInfoInFile. Any type
        // not listed leaves success false.
        if (type.equals(ComponentSettingSet.class)) {
            //生成ComponentSettingSet
            success = saveComponentSettingSetNode(action, doc, type, name, value, application);
        } else if (type.equals(ComponentSetting.class)) {
            //生成ComponentSetting
            success = saveComponentSettingNode(action, doc, type, name, value, application);
        } else if (type.equals(ProviderSettingSet.class)) {
            //生成ProviderSettingSet
            success = saveProviderSettingSetNode(action, doc, type, name, value, application);
        } else if (type.equals(ProviderSetting.class)) {
            //生成ProviderSetting
            success = saveProviderSettingNode(action, doc, type, name, value, application);
        } else if (type.equals(InterfaceSetting.class)) {
            //生成InterfaceSetting
            success = saveInterfaceSettingNode(action, doc, type, name, value, application);
        }
        return success;
    }

    /**
     * @param action
     * @param doc
     * @param name   key
     * @param value  节点内容
     * @param server server节点
     * @return 是否创建成功
     */
    private boolean savePropertyNode(String action, Document doc, String name, Object value, Node server) {
        // Create on an existing property logs a warning and returns true with the node unchanged,
        // so saveProperty still writes the file. Update removes the old node and appends a new
        // one, which moves the property to the end of properties.
        Node properties = XMLTool.getChildNode(server, propertiesTag);
        Node propertyNode = XMLTool.getChildNode(properties, name);
        if (action.equals(createAction)) {
            if (propertyNode != null) {
                logger.warn(resourceManager.getMessage(propertiesExistMessage, name));
                return true;
            }
        } else if (action.equals(updateAction)) {
            if (propertyNode == null) {
                throw new ItemExistsException(resourceManager.getMessage(
                        ServerConfigResource.CONFIGWRITER_UPDATEMAPENTITY_PROPERTY_NOTFOUND, name));
            }
            properties.removeChild(propertyNode);
        }
        propertyNode = doc.createElement(name);
        // value must be a String; other types fail the cast with ClassCastException.
        propertyNode.appendChild(doc.createTextNode((String) value));
        properties.appendChild(propertyNode);
        return true;
    }

    /**
     * 生成InterfaceSettingNode
     *
     * @param action
     * @param doc
     * @param type        节点类型
     * @param name        节点名字
     * @param value       节点内容
     * @param application 根节点
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveInterfaceSettingNode(String action, Document doc, Class type, String name, Object value,
                                             Node application) throws DOMException, ItemExistsException, ItemNotFoundException {
        // A missing interfaces container is built detached and attached only after the interface
        // is written into it. findSettingNode below cannot see it, so an update in that case
        // throws.
        Node interfaces = XMLTool.getChildNode(application, interfacesTag);
        boolean exists = true;
        if (interfaces == null) {
            interfaces = doc.createElement(interfacesTag);
            exists = false;
        }

        Node interfaceNode = findSettingNode(application, type, name);

        if (action.equals(createAction)) {
            if (interfaceNode != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINTERFACESETTING_INTERFACESETTING_NOTFOUND,
                                name));
            }
            interfaceNode = interfaces.appendChild(doc.createElement(interfaceTag));
        } else if (action.equals(updateAction)) {
            if (interfaceNode == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINTERFACESETTING_INTERFACESETTING_NOTFOUND,
                                name));
            }
        }
        //更新或创建
        InterfaceSettingWriter writer = new InterfaceSettingWriter();
        // On update this overwrites the existing element in place; on create it fills the element
        // just appended to the container.
        writer.write(interfaceNode, (InterfaceSetting) value);
        // 如果创建的interfaces集合，将这个集合添加到root节点中。
        if (!exists) {
            application.appendChild(interfaces);
        }
        return true;
    }

    /**
     * 生成InstanceInfoNode
     *
     * @param action
     * @param doc
     * @param instanceNode      instances节点
     * @param name              节点名字
     * @param intanceInfo       节点内容
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveInstanceInfoNode(String action, Document doc, Node instanceNode, String name,
                                         InstanceInfo intanceInfo) throws DOMException, ItemExistsException, ItemNotFoundException {
        boolean exists = false;
        // The existing instance is matched on intanceInfo.name; the name parameter only fills the
        // exception messages. instanceNode's parent is the application element, which is what
        // findSettingNode expects.
        Node instance = findSettingNode(instanceNode.getParentNode(), InstanceInfo.class, intanceInfo.name);
        if (action.equals(createAction)) {
            if (instance != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_EXIST, name));
            }
            instance = instanceNode.appendChild(doc.createElement(instanceTag));
        } else if (action.equals(updateAction)) {
            if (instance == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_NOT_EXIST, name));
            }
        }
        //更新或创建
        InstanceInfoWriter writer = new InstanceInfoWriter();
        writer.write(instance, intanceInfo);
        return true;
    }

    /**
     * 生成ProviderSettingNode
     *
     * @param action
     * @param doc
     * @param type
     * @param name
     * @param value
     * @param application
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveProviderSettingNode(String action, Document doc, Class type, String name, Object value,
                                            Node application) throws DOMException, ItemExistsException, ItemNotFoundException {
        // Same pattern as interfaces: a missing providers container stays detached until the
        // provider is written, then goes to the end of application.
        boolean exists = true;
        Node providers = XMLTool.getChildNode(application, providersTag);
        if (providers == null) {
            providers = doc.createElement(providersTag);
            exists = false;
        }

        Node providerNode = findSettingNode(application, type, name);
        if (action.equals(createAction)) {
            if (providerNode != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_EXIST,
                                name));
            }
            providerNode = providers.appendChild(doc.createElement(providerTag));
        } else if (action.equals(updateAction)) {
            if (providerNode == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_NOTFOUND,
                                name));
            }
        }
        //更新或创建
        ProviderSettingWriter writer = new ProviderSettingWriter();
        writer.write(providerNode, (ProviderSetting) value);
        // 如果创建的providers集合，将这个集合添加到root节点中。
        if (!exists) {
            application.appendChild(providers);
        }
        return true;
    }

    /**
     * 生成ProviderSettingSetNode
     *
     * @param action
     * @param doc
     * @param type
     * @param name
     * @param value
     * @param application
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveProviderSettingSetNode(String action, Document doc, Class type, String name, Object value,
                                               Node application) throws ItemExistsException, DOMException, ItemNotFoundException {
        Node providerSetNode = findSettingNode(application, type, name);
        if (action.equals(createAction)) {
            if (providerSetNode != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_EXIST,
                                name));
            }
            // providerSets exists at this point because saveSetting creates it before reaching
            // this method.
            Node providerSets = XMLTool.getChildNode(application, providerSetsTag);
            providerSetNode = doc.createElement(providerSetTag);
            providerSets.appendChild(providerSetNode);
        } else if (action.equals(updateAction)) {
            if (providerSetNode == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_NOTFOUND,
                                name));
            }
        }
        //更新或创建
        ProviderSettingSetWriter writer = new ProviderSettingSetWriter();
        writer.write(providerSetNode, (ProviderSettingSet) value);
        return true;
    }

    /**
     * 生成ComponentSettingNode
     *
     * @param action
     * @param doc
     * @param type
     * @param name
     * @param value
     * @param application
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveComponentSettingNode(String action, Document doc, Class type, String name, Object value,
                                             Node application) throws DOMException, ItemExistsException, ItemNotFoundException {
        // Same pattern as providers: a missing components container is built detached and attached
        // only after the new component is written.
        boolean exists = true;
        Node components = XMLTool.getChildNode(application, componentsTag);
        if (components == null) {
            components = doc.createElement(componentsTag);
            exists = false;
        }

        Node componentNode = findSettingNode(application, type, name);
        if (action.equals(createAction)) {
            if (componentNode != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_EXIST,
                                name));
            }
            componentNode = components.appendChild(doc.createElement(componentTag));
        } else if (action.equals(updateAction)) {
            if (componentNode == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_NOTFOUND,
                                name));
            }
        }
        //更新或创建
        ComponentSettingWriter writer = new ComponentSettingWriter();
        writer.write(componentNode, (ComponentSetting) value);

        // 如果创建的components集合，将这个集合添加到root节点中。
        if (!exists) {
            application.appendChild(components);
        }
        return true;
    }

    /**
     * 生成ComponentSettingSetNode
     *
     * @param action
     * @param doc
     * @param type
     * @param name
     * @param value
     * @param application
     * @return 是否生成成功
     * @throws DOMException
     * @throws ItemExistsException   创建时节点已存在或更新时节点不存在，抛出异常
     * @throws ItemNotFoundException
     */
    private boolean saveComponentSettingSetNode(String action, Document doc, Class type, String name, Object value,
                                                Node application) throws ItemExistsException, DOMException, ItemNotFoundException {
        Node componentSetNode = findSettingNode(application, type, name);
        if (action.equals(createAction)) {
            if (componentSetNode != null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_EXIST,
                                name));
            }
            // A new set element is written while detached and attached afterwards.
            componentSetNode = doc.createElement(componentSetTag);
        } else if (action.equals(updateAction)) {
            if (componentSetNode == null) {
                throw new ItemExistsException(
                        resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_NOTFOUND,
                                name));
            }
        }
        //更新或创建
        ComponentSettingSetWriter writer = new ComponentSettingSetWriter();
        writer.write(componentSetNode, (ComponentSettingSet) value);
        // 如果创建的节点，将节点添加到componentSets节点中。
        if (action.equals(createAction)) {
            // Appending componentSets to application again moves that existing child to
            // application's end, so each created set also moves the container's position in the
            // file.
            Node componentSets = XMLTool.getChildNode(application, componentSetsTag);
            componentSets.appendChild(componentSetNode);
            application.appendChild(componentSets);
        }
        return true;
    }

    /**
     * 该方法用于辅助saveSetting方法通过父节点和节点类型和节点名获取到需要该setting节点
     *
     * @param application 父节点
     * @param type        要获取节点的配置类型（如：component provider等以.class参数形式传入）
     * @param name        节点的name属性
     * @return 需要操作的setting节点
     */
    private Node findSettingNode(Node application, Class type, String name) {
        Node componentSetNode = null;
        // Returns null when application is missing or empty, when the container for the type is
        // absent, or when no child of that container carries name in its name attribute; types not
        // listed also give null.
        if (application == null || !application.hasChildNodes()) {
            return null;
        }

        if (type.equals(ComponentSettingSet.class)) {
            Node componentSets = XMLTool.getChildNode(application, componentSetsTag);
            if (componentSets == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(componentSets, componentSetTag, nameAttr, name);
        } else if (type.equals(ProviderSettingSet.class)) {
            Node providerSets = XMLTool.getChildNode(application, providerSetsTag);
            if (providerSets == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(providerSets, providerSetTag, nameAttr, name);
        } else if (type.equals(ProviderSetting.class)) {
            Node providerSettings = XMLTool.getChildNode(application, providersTag);
            if (providerSettings == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(providerSettings, providerTag, nameAttr, name);
        } else if (type.equals(InterfaceSetting.class)) {
            Node interfaces = XMLTool.getChildNode(application, interfacesTag);
            if (interfaces == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(interfaces, interfaceTag, nameAttr, name);
        } else if (type.equals(ComponentSetting.class)) {
            Node componentSettings = XMLTool.getChildNode(application, componentsTag);
            if (componentSettings == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(componentSettings, componentTag, nameAttr, name);
        } else if (type.equals(InstanceInfo.class)) {
            Node componentInstances = XMLTool.getChildNode(application, instancesTag);
            if (componentInstances == null) {
                return null;
            }
            componentSetNode = XMLTool.getChildNode(componentInstances, instanceTag, nameAttr, name);
        }
        return componentSetNode;
    }

    /**
     * 查找包含指定配置节点的服务配置文件
     *
     * @param type 指明要操作的节点类型
     * @param name name对应节点的name属性
     * @return 要操作的文件
     */
    protected File findServicesFile(Class type, String name) {
        File file = null;
        File servicesDir = new File(configDirectory);
        // The first listed service file holding a matching node wins, so a name present in two
        // files is edited in the one the finder lists first. The lookup starts at the Document
        // node when it looks for application.
        for (File idsFile : serviceFilesFinder.listServiceFiles(servicesDir)) {
            Document doc = XMLTool.parse(idsFile);
            Node application = XMLTool.getChildNode(doc, applicationTag);
            if (findSettingNode(application, type, name) != null) {
                file = idsFile;
                break;
            }
        }
        //如果类型是InterfaceSetting在接口配置文件上操作
        if (file == null && type.equals(InterfaceSetting.class)) {
            // Interfaces not found anywhere go to the finder's interface file, which is created
            // with an empty application root when missing.
            file = serviceFilesFinder.getInterfaceFile(new File(configDirectory));
            if (!file.exists()) {
                Document doc = XMLTool.newDocument("<application></application>");
                saveDocument(doc, file);
            }
            return file;
        }
        // Every other name not found, including every new name passed by a create, goes to the
        // main service file.
        if (file == null) {
            //没找到只能主服务
            file = new File(configDirectory, serviceFileName);
            if (!file.exists()) {
                Document doc = XMLTool.newDocument("<application></application>");
                // Creating the file goes through saveDocument, so listeners are notified before
                // the real change is written.
                saveDocument(doc, file);
            }
        }
        return file;
    }

    private File getSystemFile() {
        // Main system settings file. parseFile reads it again on each call.
        return new File(configDirectory, "iserver-system.xml");
    }

    private File getIportalFile() {
        return new File(configDirectory, "iportal.xml");
    }

    private File getIportalMonitorFile() {
        return new File(configDirectory, "iportal-monitor.xml");
    }

    private File getIportalStorageFile() {
        return new File(configDirectory, "iportal-storage.xml");
    }

    private Document parseFile(File file) {
        // No caching: each call reads the file, so one method's edits live in one Document and
        // must be saved before another method parses the file again.
        return XMLTool.parse(file);
    }

    /**
     * Removes the first child of the given tag whose name attribute equals name. A null parent or
     * no match gives false.
     */
    private boolean removeChildByName(Node parentNode, String childNodeName, String name) {
        if (parentNode == null) {
            return false;
        }
        boolean result = false;

        for (Node childNode : XMLTool.getChildNodes(parentNode, childNodeName)) {
            if (childNode != null) {
                String alias = XMLTool.getAttribute(childNode, nameAttr);
                if (alias != null && alias.equals(name)) {
                    parentNode.removeChild(childNode);
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private void removeProviderFromComponents(String name) {
        // Works on ComponentSetting objects from the in-memory config and saves each changed one
        // through updateComponentSetting. contains is a substring test, so partial matches are
        // visited too, and replaceItem decides the actual change.
        List<ComponentSetting> componentSettings = config.listComponentSettings();
        for (ComponentSetting componentSetting : componentSettings) {
            if (componentSetting.providers.contains(name)) {
                componentSetting.providers =
                        replaceItem(componentSetting.providers.split(","), name, "");
                // Cleans the list after the entry is replaced with an empty string: a leading or
                // trailing comma is cut, and one pass of replace turns ,, into a single comma.
                // Example: a,,c becomes a,c, and ,b becomes b.
                if (componentSetting.providers.startsWith(",")) {
                    componentSetting.providers = componentSetting.providers.substring(1);
                }
                if (componentSetting.providers.endsWith(",")) {
                    componentSetting.providers =
                            componentSetting.providers.substring(0, componentSetting.providers.length() - 1);
                }
                if (componentSetting.providers.contains(",,")) {
                    componentSetting.providers = componentSetting.providers.replace(",,", ",");
                }
                updateComponentSetting(componentSetting.name, componentSetting);
            }
        }
    }

    private String replaceItem(String[] items, String item, String replaceItem) {
        return UpdateComponentSettingUtils.replace(items, item, replaceItem);
    }

    private void removeInterfaceFromSettings(String name) {

        List<ComponentSetting> componentSettings = config.listComponentSettings();
        // Components are handled first, each one saved through updateComponentSetting with the
        // same comma cleanup as for providers.
        for (ComponentSetting componentSetting : componentSettings) {
            if (componentSetting.interfaceNames.contains(name)) {
                componentSetting.interfaceNames =
                        replaceItem(componentSetting.interfaceNames.split(","), name, "");
                if (componentSetting.interfaceNames.startsWith(",")) {
                    componentSetting.interfaceNames = componentSetting.interfaceNames.substring(1);
                }
                if (componentSetting.interfaceNames.endsWith(",")) {
                    componentSetting.interfaceNames =
                            componentSetting.interfaceNames.substring(0, componentSetting.interfaceNames.length() - 1);
                }
                if (componentSetting.interfaceNames.contains(",,")) {
                    componentSetting.interfaceNames = componentSetting.interfaceNames.replace(",,", ",");
                }
                updateComponentSetting(componentSetting.name, componentSetting);
            }
        }

        //更新组件集合中引用的接口
        List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
        // Component sets get the same treatment, each saved through updateComponentSettingSet.
        for (ComponentSettingSet componentSettingSet : componentSettingSets) {
            if (componentSettingSet.interfaceNames.contains(name)) {
                componentSettingSet.interfaceNames =
                        replaceItem(componentSettingSet.interfaceNames.split(","), name, "");
                if (componentSettingSet.interfaceNames.startsWith(",")) {
                    componentSettingSet.interfaceNames = componentSettingSet.interfaceNames.substring(1);
                }
                if (componentSettingSet.interfaceNames.endsWith(",")) {
                    componentSettingSet.interfaceNames =
                            componentSettingSet.interfaceNames.substring(0, componentSettingSet.interfaceNames.length() - 1);
                }
                if (componentSettingSet.interfaceNames.contains(",,")) {
                    componentSettingSet.interfaceNames = componentSettingSet.interfaceNames.replace(",,", ",");
                }
                updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
            }
        }
    }


    private void notifyListeners() {
        // Each listener receives the Config before any reload the caller runs next, and null
        // entries are skipped. Listener exceptions are not caught, so one that throws ends the
        // notification and the calling save.
        if (CollectionUtils.isEmpty(listeners)) {
            return;
        }
        for (ConfigListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.handleChange(config);
        }
    }

    @Override
    public void addListener(ConfigListener configListener) {
        // Null is ignored; the list grows without the lock and without a duplicate check.
        if (configListener != null) {
            listeners.add(configListener);
        }
    }

    @Override
    public void updatePerformanceStatisticsSetting(PerformanceStatisticsSetting performanceStatisticsSetting) {
        ensureNotNull("setting", performanceStatisticsSetting);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //配置节点
            setNodeText(String.valueOf(performanceStatisticsSetting.enabled), doc, serverTag, "performanceStatistics",
                    enabledTag);
            setNodeText(String.valueOf(performanceStatisticsSetting.started), doc, serverTag, "performanceStatistics",
                    "started");
            saveDocument(doc, file);
            reloadConfig();
        } finally {
            lock.unlock();
        }
    }


    @Override
    public boolean updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        ensureNotNull("relayServiceSetting", relayServiceSetting);
        lock.lock();
        try {

            final String nodeName = "relayService";

            File file = getSystemFile();
            Document doc = parseFile(file);
            // The first relayService under the root is removed and the new one appended at the
            // end.
            Node relayServiceNode = XMLTool.getChildNode(doc.getDocumentElement(), nodeName);
            if (relayServiceNode != null) {
                doc.getDocumentElement().removeChild(relayServiceNode);
            }
            Node node = XMLTransformUtils.toNode(relayServiceSetting, new String[]{nodeName},
                    new Class[]{RelayServiceSetting.class});
            node = doc.adoptNode(node);
            doc.getDocumentElement().appendChild(node);

            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateProxyNetworkSegmentConfig(ProxyNetworkSegmentConfig proxyNetworkSegmentConfig) {
        ensureNotNull("proxyNetworkSegmentConfig", proxyNetworkSegmentConfig);
        lock.lock();
        try {
            final String nodeName = "proxyNetworkSegment";
            File file = getSystemFile();
            Document doc = parseFile(file);
            // Same replace pattern as relayService, under the element name proxyNetworkSegment.
            Node relayServiceNode = XMLTool.getChildNode(doc.getDocumentElement(), nodeName);
            if (relayServiceNode != null) {
                doc.getDocumentElement().removeChild(relayServiceNode);
            }
            Node node = XMLTransformUtils.toNode(proxyNetworkSegmentConfig, new String[]{nodeName},
                    new Class[]{ProxyNetworkSegmentConfig.class});
            doc.getDocumentElement().appendChild(doc.adoptNode(node));
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新监控信息接收端配置节点
     *
     * @param config 监控信息接收端配置信息
     * @return 更新成功返回true
     */
    @Override
    public boolean updateMonitorReceiverConfig(MonitorReceiverConfig config) {
        // The parameter shadows the config field only inside this method; reloadConfig still
        // reloads the field. It edits iportal-monitor.xml, whose root is created as monitor when
        // the document is empty.
        ensureNotNull("config", config);
        lock.lock();
        try {
            final String receiverTag = "receiver";
            File file = getIportalMonitorFile();
            Document doc = parseDocument(file);
            Node monitor = doc.getDocumentElement();
            if (monitor == null) {
                monitor = doc.createElement("monitor");
                doc.appendChild(monitor);
            }
            Node receiverNode = XMLTool.getChildNode(monitor, receiverTag);
            if (receiverNode != null) {
                // 先删除，再创建
                monitor.removeChild(receiverNode);
            }
            Node node = XMLTransformUtils.toNode(config, new String[]{receiverTag},
                    new Class[]{MonitorReceiverConfig.class});
            monitor.appendChild(doc.adoptNode(node));
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新配置文件中关于监控信息发送端的配置
     *
     * @param senderConfig 发送端配置
     * @return 配置是否有更新
     */
    @Override
    public boolean updateMonitorSender(MonitorSenderConfig senderConfig) {
        lock.lock();
        try {
            ensureNotNull("senderConfig", senderConfig);
            ensureNotNull("senderConfig.queue", senderConfig.queue);
            File file = getIportalMonitorFile();
            Document doc = parseDocument(file);
            Node monitor = doc.getDocumentElement();
            if (monitor == null) {
                monitor = doc.createElement("monitor");
                doc.appendChild(monitor);
            }
            // The sender element is kept and MonitorSenderWriter writes into it, unlike the
            // receiver, which is removed and rebuilt. The queue must be non-null.
            Node sender = XMLTool.getChildNode(monitor, senderTag);
            if (sender == null) {
                sender = doc.createElement(senderTag);
                monitor.appendChild(sender);
            }
            MonitorSenderWriter writer = new MonitorSenderWriter();
            writer.write(sender, senderConfig);
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 添加一条节点监控配置
     *
     * @param monitorNodeInfo 待添加监控节点配置信息
     * @return 节点监控配置是否已成功更新
     */
    @Override
    public boolean addMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        ensureNotNull("monitorNodeInfo", monitorNodeInfo);
        lock.lock();
        try {
            // Reload runs only when saveMonitorNode wrote the file.
            return saveMonitorNode(createAction, monitorNodeInfo, null) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 删除id的节点配置
     *
     * @param id 待删除节点监控配置id
     * @return 节点监控配置是否已成功更新
     */
    @Override
    public boolean removeMonitorNode(String id) {
        ensureNotNull("nodeID", id);
        lock.lock();
        try {
            // An id that matches no node returns false without writing or reloading.
            return saveMonitorNode(deleteAction, (MonitorNodeInfo) null, id) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新一条节点监控配置信息
     *
     * @param monitorNodeInfo 待更新监控节点配置信息
     * @return 节点监控配置是否已成功更新
     */
    @Override
    public boolean updateMonitorNode(MonitorNodeInfo monitorNodeInfo) {
        ensureNotNull("monitorNodeInfo", monitorNodeInfo);
        ensureNotNull("monitorNodeInfo.id", monitorNodeInfo.id);
        lock.lock();
        try {
            // The id must be present because it selects which node elements are rewritten.
            return saveMonitorNode(updateAction, monitorNodeInfo, monitorNodeInfo.id) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Plain alias of parseFile used by the monitor file methods.
     */
    private Document parseDocument(File file) {
        return parseFile(file);
    }

    /**
     * 操作节点监控配置信息
     *
     * @param action          更新，创建，删除
     * @param monitorNodeInfo 须保存的节点监控配置信息
     * @param id              用于标识更新或者删除的存在的id
     * @return 节点监控配置是否已成功保存
     */
    private boolean saveMonitorNode(String action, MonitorNodeInfo monitorNodeInfo, String id) {
        // Same pattern as saveStorageSetting, on iportal-monitor.xml: create appends a node
        // element, and update and delete act on every node whose id child text equals id.
        boolean success = false;
        File file = getIportalMonitorFile();
        Document doc = parseDocument(file);
        Node monitor = doc.getDocumentElement();
        if (monitor == null) {
            monitor = doc.createElement(monitorTag);
            doc.appendChild(monitor);
        }
        Node nodes = XMLTool.getChildNode(monitor, nodesTag);

        if (nodes == null) {
            nodes = doc.createElement(nodesTag);
            monitor.appendChild(nodes);
        }
        MonitorNodeInfoWriter writer = new MonitorNodeInfoWriter();
        if (action.equals(createAction)) {
            Element item = doc.createElement(nodeTag);
            writer.write(item, monitorNodeInfo);
            success = nodes.appendChild(item) != null;
        } else if (action.equals(updateAction) || action.equals(deleteAction)) {
            Node[] nodesArr = XMLTool.getChildNodes(nodes, nodeTag);
            for (Node child : nodesArr) {
                Node idNode = XMLTool.getChildNode(child, "id");
                // 如果是删除或者更新 需要 已存在
                if (idNode != null && id.equals(XMLTool.getNodeText(idNode))) {
                    if (action.equals(deleteAction)) {
                        success = nodes.removeChild(child) != null;
                    } else {
                        writer.write(child, monitorNodeInfo);
                        success = true;
                    }
                }
            }
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node root = getOrCreateRootElement(doc);

            // All multiworkers children are removed, not just the first, before the new element
            // with its workerRecycle part is appended.
            removeMultiWorkerNodes(root);

            root.appendChild(doc.adoptNode(XMLTransformUtils.toNode(setting, new String[]{multiworkersTag,
                            "workerRecycle"},
                    new Class[]{MultiWorkerSetting.class, AutoRecycleWorkers.class})));

            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    private void removeMultiWorkerNodes(Node root) {
        Node[] nodes = XMLTool.getChildNodes(root, multiworkersTag);
        if (ArrayUtils.isEmpty(nodes)) {
            return;
        }
        for (Node node : nodes) {
            root.removeChild(node);
        }
    }

    private Node getOrCreateRootElement(Document doc) {
        // The root is named server when the document has none.
        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            //添加根节点
            rootElement = doc.createElement(serverTag);
            doc.appendChild(rootElement);
        }
        return rootElement;
    }

    @Override
    public boolean addAlarmConfig(AlarmConfig config) {
        ensureNotNull(alarmConfigTag, config);
        lock.lock();
        try {
            // A null config fails the precondition before the lock is taken.
            return saveAlarmConfig(createAction, config, null) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateAlarmConfig(AlarmConfig config) {
        ensureNotNull(alarmConfigTag, config);
        ensureNotNull("alarmConfig.id", config.id);
        lock.lock();
        try {
            return saveAlarmConfig(updateAction, config, config.id) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeAlarmConfig(String id) {
        ensureNotNull("id", id);
        lock.lock();
        try {
            return saveAlarmConfig(deleteAction, (AlarmConfig) null, id) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 操作AlarmConfig
     *
     * @param action 创建 删除 更新
     * @param config 需要保存的alarmconfig
     * @param id     用于标识更新或者删除的存在的id
     * @return 是否操作成功
     */
    private boolean saveAlarmConfig(String action, AlarmConfig config, String id) {
        boolean success = false;
        File file = getIportalMonitorFile();
        Document doc = parseDocument(file);
        Node monitor = doc.getDocumentElement();
        if (monitor == null) {
            monitor = doc.createElement(monitorTag);
            doc.appendChild(monitor);
        }
        Node alarmConfigs = XMLTool.getChildNode(monitor, "alarmConfigs");
        if (alarmConfigs == null) {
            alarmConfigs = doc.createElement("alarmConfigs");
            monitor.appendChild(alarmConfigs);
        }
        MonitorAlarmConfigWriter writer = new MonitorAlarmConfigWriter();
        if (action.equals(createAction)) {
            Element item = doc.createElement(alarmConfigTag);
            writer.write(item, config);
            success = alarmConfigs.appendChild(item) != null;
        } else if (action.equals(updateAction) || action.equals(deleteAction)) {
            // A missing alarmConfig list returns false before any write.
            Node[] nodes = XMLTool.getChildNodes(alarmConfigs, alarmConfigTag);
            if (nodes == null) {
                return false;
            }
            boolean exist = false;
            for (Node child : nodes) {
                Node idNode = XMLTool.getChildNode(child, "id");
                // 如果是删除或者更新 需要 已存在
                if (idNode != null && id.equals(XMLTool.getNodeText(idNode))) {
                    exist = true;
                    if (action.equals(deleteAction)) {
                        success = alarmConfigs.removeChild(child) != null;
                    } else {
                        writer.write(child, config);
                        success = true;
                    }
                }
            }
            if (!success) {
                //如果需要更新的id 是系统默认的 且数据中不存在 则使用保存方式处理
                if ("SYSTEM".equals(id) && !exist) {
                    Element item = doc.createElement(alarmConfigTag);
                    writer.write(item, config);
                    success = alarmConfigs.appendChild(item) != null;
                }
            }
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    @Override
    public boolean removeDataStorageNode() {
        lock.lock();
        try {
            // No reloadConfig here, unlike addDataStorageNode.
            return saveDataStorageSetting(deleteAction, (DataStorageSetting) null);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateDataStorageNode(DataStorageSetting dataStorageSetting) {
        return false;
    }

    @Override
    public boolean updateRepoConfig(RepositoryConfig repositoryConfig) {
        try {
            lock.lock();
            // Credentials are encrypted on repositoryConfig.setting itself, so the caller's object
            // holds the encrypted username and password afterwards. Types not listed keep their
            // values.
            ensureNotNull("repositoryConfig", repositoryConfig);
            // 关系型 MongoDB Redis 存储加密处理
            if (repositoryConfig.setting != null) {
                // Postgres and the other types grouped with it share PostgresRepoSetting, so they
                // take the same cast and the same encryption.
                switch (repositoryConfig.setting.type) {
                case MongoDB:
                    MongoDBRepoSetting mongodbRepoSetting = (MongoDBRepoSetting) repositoryConfig.setting;
                    mongodbRepoSetting.password = encryptValue(EncryptionManager.getInstance().getTokenKey(), mongodbRepoSetting.password);
                    mongodbRepoSetting.username = encryptValue(EncryptionManager.getInstance().getTokenKey(), mongodbRepoSetting.username);
                    break;
                case Redis:
                    RedisRepoSetting redisRepoSetting = (RedisRepoSetting) repositoryConfig.setting;
                    redisRepoSetting.password = encryptValue(EncryptionManager.getInstance().getTokenKey(), redisRepoSetting.password);
                    redisRepoSetting.username = encryptValue(EncryptionManager.getInstance().getTokenKey(), redisRepoSetting.username);
                    break;
                case Postgres:
                case GaussDB:
                case Vastbase:
                case Kingbase:
                case GBASE8C:
                    PostgresRepoSetting postgresRepoSetting = (PostgresRepoSetting) repositoryConfig.setting;
                    postgresRepoSetting.password = encryptValue(EncryptionManager.getInstance().getTokenKey(), postgresRepoSetting.password);
                    postgresRepoSetting.username = encryptValue(EncryptionManager.getInstance().getTokenKey(), postgresRepoSetting.username);
                    break;
                default:
                    break;
                }
            }
            File file = getSystemFile();
            Document doc = parseFile(file);
            // The server element is looked up under the Document node. Every repository child is
            // removed and one rebuilt element appended; no reload follows.
            Node server = XMLTool.getChildNode(doc, serverTag);
            if (server instanceof Element) {
                XMLTool.removeChildNodes((Element) server, repositoryTag);
            }
            server.appendChild(buildRepositoryElement(doc, repositoryConfig));
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    private Node buildRepositoryElement(Document doc, RepositoryConfig config) {
        // Produces a repository element whose class attribute names the implementation class, with
        // one child named config whose class attribute names the setting's concrete class.
        // adoptNode moves setting into doc in place, so its return value is not needed.
        final String attrName = "class";

        Element repository = doc.createElement(repositoryTag);
        repository.setAttribute(attrName, config.impl.getCanonicalName());
        Node setting = XMLTransformUtils.toNode(config.setting, "config", config.setting.getClass());
        doc.adoptNode(setting);
        ((Element) setting).setAttribute(attrName, config.setting.getClass().getCanonicalName());
        repository.appendChild(setting);
        return repository;
    }

    @Override
    public boolean addDataStorageNode(DataStorageSetting dataStorageSetting) {
        lock.lock();
        try {
            ensureNotNull("dataStorageSetting", dataStorageSetting);
            // Reload runs only when the write succeeded.
            return saveDataStorageSetting(createAction, dataStorageSetting) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 操作DataStorageSetting
     *
     * @param action 创建 删除
     * @param setting 需要保存的storageConfig
     * @return 是否操作成功
     */
    private boolean saveDataStorageSetting(String action, DataStorageSetting setting) {
        // Works on iportal-storage.xml under application/storage. Create writes the setting into
        // the storage element and delete clears it, keeping the element itself.
        boolean success = false;
        File file = getIportalStorageFile();
        Document doc = parseFile(file);
        Node application = doc.getDocumentElement();
        if (application == null) {
            application = doc.createElement(applicationTag);
            doc.appendChild(application);
        }
        Node storage = XMLTool.getChildNode(application, storageTag);
        if (storage == null) {
            storage = doc.createElement(storageTag);
            application.appendChild(storage);
        }
        DataStorageSettingNodeWriter writer = new DataStorageSettingNodeWriter();
        if (action.equals(createAction)) {
            writer.write(storage, setting);
            success = true;
        } else if (action.equals(deleteAction)) {
            writer.clearNode(storage);
            success = true;
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    /**
     * 删除 iportal-storage 下的RS配置
     *
     * @return
     */
    @Override
    public boolean removeIportalRSStorageSetting() {
        lock.lock();
        try {
            return saveIportalRSStorage(deleteAction, (IportalRSStorageSetting) null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 添加iportal-storage下的RS配置
     *
     * @return 是否保存成功
     */
    @Override
    public boolean addIportalRSStorageSetting(IportalRSStorageSetting config) {
        lock.lock();
        try {
            ensureNotNull("IportalRSStorageSetting", config);
            return saveIportalRSStorage(createAction, config) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 保存IportalRSStorage操作
     *
     * @param action 操作类型： create， delete
     */
    private boolean saveIportalRSStorage(String action, IportalRSStorageSetting config) {
        // Unlike the storage element, relationshipStorage is created on create and removed
        // entirely on delete. Delete counts as success even with nothing to remove, so the file is
        // still written.
        boolean success = false;
        File file = getIportalStorageFile();
        Document doc = parseFile(file);
        Node application = doc.getDocumentElement();
        if (application == null) {
            application = doc.createElement(applicationTag);
            doc.appendChild(application);
        }
        Node relationshipStorage = XMLTool.getChildNode(application, "relationshipStorage");
        IportalRelationshipStorageSettingWriter writer = new IportalRelationshipStorageSettingWriter();
        if (action.equals(createAction)) {
            if (relationshipStorage == null) {
                relationshipStorage = doc.createElement("relationshipStorage");
                application.appendChild(relationshipStorage);
            }
            writer.write(relationshipStorage, config);
            success = true;
        } else if (action.equals(deleteAction)) {
            if (relationshipStorage != null) {
                application.removeChild(relationshipStorage);
            }
            success = true;
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }


    /**
     * 删除 iportal-storage 下的瓦片配置
     *
     * @return
     */
    @Override
    public boolean removeIportalTileStorageSetting() {
        lock.lock();
        try {
            return saveIportalTileStorage(deleteAction, (IportalTileStorageSetting) null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 添加iportal-storage下的 瓦片配置
     *
     * @return 是否保存成功
     */
    @Override
    public boolean addIportalTileStorageSetting(IportalTileStorageSetting config) {
        lock.lock();
        try {
            ensureNotNull("IportalTileStorageSetting", config);
            return saveIportalTileStorage(createAction, config) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 保存IportalTileStorage操作
     *
     * @param action 操作类型： create， delete
     */
    private boolean saveIportalTileStorage(String action, IportalTileStorageSetting config) {
        // Same rules as the relationship storage, applied to the tileStorage element.
        boolean success = false;
        File file = getIportalStorageFile();
        Document doc = parseFile(file);
        Node application = doc.getDocumentElement();
        if (application == null) {
            application = doc.createElement(applicationTag);
            doc.appendChild(application);
        }
        Node tileStorage = XMLTool.getChildNode(application, "tileStorage");
        IportalTileStorageSettingWriter writer = new IportalTileStorageSettingWriter();
        if (action.equals(createAction)) {
            if (tileStorage == null) {
                tileStorage = doc.createElement("tileStorage");
                application.appendChild(tileStorage);
            }
            writer.write(tileStorage, config);
            success = true;
        } else if (action.equals(deleteAction)) {
            if (tileStorage != null) {
                application.removeChild(tileStorage);
            }
            success = true;
        }
        if (success) {
            return saveDocument(doc, file);
        } else {
            return success;
        }
    }

    @Override
    public boolean updateCloudLicenseSetting(CloudLicenseSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node root = getOrCreateRootElement(doc);

            // All existing cloud license elements are removed, so a null setting leaves none.
            removeChildNodesByName(root, cloudLicenseSettingTag);

            if (setting != null) {
                CloudLicenseSetting copySetting = new CloudLicenseSetting(setting);
                // licenseMode 不写入此节点
                copySetting.licenseMode = null;
                // encryptValue returns the password unchanged when it is blank or no token key is
                // available.
                copySetting.password = encryptValue(EncryptionManager.getInstance().getTokenKey(), copySetting.password);
                root.appendChild(doc.adoptNode(XMLTransformUtils.toNode(copySetting,
                        new String[]{cloudLicenseSettingTag},
                        new Class[]{CloudLicenseSetting.class})));
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateClassicLicenseSetting(ClassicLicenseSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node root = getOrCreateRootElement(doc);

            String nodeName = "license";
            // Same replace pattern as the cloud license, under the element name license, with no
            // encryption step.
            removeChildNodesByName(root, nodeName);

            if (setting != null) {
                ClassicLicenseSetting copySetting = new ClassicLicenseSetting(setting);
                // licenseMode 不写入此节点
                copySetting.licenseMode = null;
                root.appendChild(doc.adoptNode(XMLTransformUtils.toNode(copySetting, nodeName,
                        ClassicLicenseSetting.class)));
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }

    }

    private void removeChildNodesByName(Node root, String nodeName) {
        // Removes every child of that name; a null or empty result from getChildNodes ends the
        // method.
        Node[] nodes = XMLTool.getChildNodes(root, nodeName);
        if (ArrayUtils.isEmpty(nodes)) {
            return;
        }
        for (Node node : nodes) {
            root.removeChild(node);
        }
    }

    @Override
    public boolean updateRegisterSetting(RegisterSetting registerSetting) {
        ensureNotNull("RegisterSetting", registerSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            // The iportal root is IportalConfig when the document is empty.
            Node rootNode = getOrCreateIportalRoot(doc);
            // 节点
            Node registerSettingNode = XMLTool.getChildNode(rootNode, "registerSetting");
            // An existing registerSetting is patched field by field, creating missing children, so
            // other children in the file survive. When it is absent, the whole object is
            // serialized instead.
            if (registerSettingNode != null) {
                Node allowRegisterNode = XMLTool.getChildNode(registerSettingNode, "allowRegister");
                if (allowRegisterNode == null) {
                    allowRegisterNode = doc.adoptNode(doc.createElement("allowRegister"));
                    registerSettingNode.appendChild(allowRegisterNode);
                }
                allowRegisterNode.setTextContent(String.valueOf(registerSetting.allowRegister));
                //是否需要审核用户
                Node allowUserAuditNode = XMLTool.getChildNode(registerSettingNode, "allowUserAudit");
                if (allowUserAuditNode == null) {
                    allowUserAuditNode = doc.adoptNode(doc.createElement("allowUserAudit"));
                    registerSettingNode.appendChild(allowUserAuditNode);
                }
                allowUserAuditNode.setTextContent(String.valueOf(registerSetting.allowUserAudit));
                //是否发送邮件通知
                Node sendEmailNotificationNode = XMLTool.getChildNode(registerSettingNode, "sendEmailNotification");
                if (sendEmailNotificationNode == null) {
                    sendEmailNotificationNode = doc.adoptNode(doc.createElement("sendEmailNotification"));
                    registerSettingNode.appendChild(sendEmailNotificationNode);
                }
                sendEmailNotificationNode.setTextContent(String.valueOf(registerSetting.sendEmailNotification));
                //额外自定义字段
                String extendUserFieldsTag = "extendUserFields";
                // extendUserFields is rebuilt from scratch: removed, then added back only when the
                // list is non-empty.
                XMLTool.removeChildNodes((Element) registerSettingNode, extendUserFieldsTag);
                if (CollectionUtils.isNotEmpty(registerSetting.extendUserFields)) {
                    Node extendUserFieldsNode = doc.adoptNode(doc.createElement(extendUserFieldsTag));
                    registerSettingNode.appendChild(extendUserFieldsNode);
                    for (IportalExtendUserField iportalExtendUserField : registerSetting.extendUserFields) {
                        Node fieldNode = doc.adoptNode(doc.createElement("field"));
                        extendUserFieldsNode.appendChild(fieldNode);

                        Node nameNode = doc.adoptNode(doc.createElement("name"));
                        fieldNode.appendChild(nameNode);
                        nameNode.setTextContent(iportalExtendUserField.name);

                        Node requiredNode = doc.adoptNode(doc.createElement("required"));
                        fieldNode.appendChild(requiredNode);
                        requiredNode.setTextContent(String.valueOf(iportalExtendUserField.required));
                    }
                }
                //默认用户角色
                Node defaultRoleNode = XMLTool.getChildNode(registerSettingNode, "defaultRole");
                if (defaultRoleNode == null) {
                    defaultRoleNode = doc.adoptNode(doc.createElement("defaultRole"));
                    registerSettingNode.appendChild(defaultRoleNode);
                }
                // A null defaultRole leaves the element empty.
                defaultRoleNode.setTextContent(registerSetting.defaultRole);
                //是否允许数据中心角色
                Node allowDataCenterRoleNode = XMLTool.getChildNode(registerSettingNode, "allowDataCenterRole");
                if (allowDataCenterRoleNode == null) {
                    allowDataCenterRoleNode = doc.adoptNode(doc.createElement("allowDataCenterRole"));
                    registerSettingNode.appendChild(allowDataCenterRoleNode);
                }
                allowDataCenterRoleNode.setTextContent(String.valueOf(registerSetting.allowDataCenterRole));
            } else {
                registerSettingNode = XMLTransformUtils.toNode(registerSetting, new String[]{"registerSetting"},
                        new Class[]{RegisterSetting.class});
                registerSettingNode = doc.adoptNode(registerSettingNode);
                rootNode.appendChild(registerSettingNode);
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateCustomDirectorySetting(CustomDirectorySetting customDirectorySetting) {
        ensureNotNull("CustomDirectorySetting", customDirectorySetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            Node customDirectorySettingNode = XMLTool.getChildNode(rootNode, customDirectorySettingTag);
            // An existing block is patched, with only allowCustomDirectory touched; otherwise the
            // whole setting is serialized and appended.
            if (customDirectorySettingNode != null) {
                Node allowCustomDirectoryNode = XMLTool.getChildNode(customDirectorySettingNode, allowCustomDirectoryTag);
                if (allowCustomDirectoryNode == null) {
                    allowCustomDirectoryNode = doc.adoptNode(doc.createElement(allowCustomDirectoryTag));
                    customDirectorySettingNode.appendChild(allowCustomDirectoryNode);
                }
                allowCustomDirectoryNode.setTextContent(customDirectorySetting.allowCustomDirectory);
            } else {
                Node node = XMLTransformUtils.toNode(customDirectorySetting, new String[]{customDirectorySettingTag},
                        new Class[]{CustomDirectorySetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateDefaultInternetBuildinMap(IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting) {
        ensureNotNull("IportalDefaultInternetBuildinMapSetting", defaultInternetBuildinMapSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            Node defaultInternetBuildinMapSettingNode = XMLTool.getChildNode(rootNode, "defaultInternetBuildinMapSetting");
            if (defaultInternetBuildinMapSettingNode != null) {
                Node defaultInternetMapNode = XMLTool.getChildNode(defaultInternetBuildinMapSettingNode, "defaultInternetMap");
                if (defaultInternetMapNode == null) {
                    defaultInternetMapNode = doc.adoptNode(doc.createElement("defaultInternetMap"));
                    defaultInternetBuildinMapSettingNode.appendChild(defaultInternetMapNode);
                }
                defaultInternetMapNode.setTextContent(defaultInternetBuildinMapSetting.defaultInternetMap);
                Node googleMapsAPIKeyNode = XMLTool.getChildNode(defaultInternetBuildinMapSettingNode, "googleMapsAPIKey");
                if (googleMapsAPIKeyNode == null) {
                    googleMapsAPIKeyNode = doc.adoptNode(doc.createElement("googleMapsAPIKey"));
                    defaultInternetBuildinMapSettingNode.appendChild(googleMapsAPIKeyNode);
                }
                // A blank key leaves the stored key text as it is; an empty googleMapsAPIKey
                // element is still created when missing.
                if (StringUtils.isNotBlank(defaultInternetBuildinMapSetting.googleMapsAPIKey)) {
                    googleMapsAPIKeyNode.setTextContent(defaultInternetBuildinMapSetting.googleMapsAPIKey);
                }
            } else {
                Node node = XMLTransformUtils.toNode(defaultInternetBuildinMapSetting, new String[]{"defaultInternetBuildinMapSetting"},
                        new Class[]{IportalDefaultInternetBuildinMapSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateDepartmentSetting(IportalDepartmentSetting departmentSetting) {
        ensureNotNull("IportalDepartmentSetting", departmentSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            Node departNode = XMLTool.getChildNode(rootNode, "departmentSetting");
            if (departNode != null) {
                Node enableNode = XMLTool.getChildNode(departNode, "enable");
                if (enableNode == null) {
                    enableNode = doc.adoptNode(doc.createElement("enable"));
                    departNode.appendChild(enableNode);
                }
                enableNode.setTextContent(String.valueOf(departmentSetting.enable));

                String orderNodeName = "order";
                // order is replaced as a whole: removed, then serialized again when non-null.
                XMLTool.removeChildNodes((Element) departNode, orderNodeName);
                if (departmentSetting.order != null) {
                    Node node = XMLTransformUtils.toNode(departmentSetting.order, new String[]{orderNodeName},
                            new Class[]{IportalOrderSetting.class});
                    departNode.appendChild(doc.adoptNode(node));
                }
            } else {
                Node node = XMLTransformUtils.toNode(departmentSetting,
                        new String[]{"departmentSetting", "order"},
                        new Class[]{IportalDepartmentSetting.class, IportalOrderSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新iportal.xml中的DefaultLocalBuildinMapSetting节点
     *
     * @param defaultLocalBuildinMapSetting
     * @return
     */
    @Override
    public boolean updateDefaultLocalBuildinMapSetting(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting) {
        ensureNotNull("IportalDefaultLocalBuildinMapSetting", defaultLocalBuildinMapSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);
            // The patcher's boolean result is ignored, so whatever it changed before stopping is
            // saved.
            updateDefaultLocalBuildinMapNode(rootNode, defaultLocalBuildinMapSetting);
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    /**
     * getOrCreate iportal节点
     *
     * @param doc
     * @return
     */
    private Node getOrCreateIportalRoot(Document doc) {
        // Root created under the name IportalConfig when the document is empty.
        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            //添加根节点
            rootElement = doc.createElement("IportalConfig");
            doc.appendChild(rootElement);
        }
        return rootElement;
    }

    @Override
    public boolean updateMapsSetting(IportalMapsSetting mapsSetting) {
        ensureNotNull("IportalMapsSetting", mapsSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            // 节点
            Node mapsSettingNode = XMLTool.getChildNode(rootNode, "mapsSetting");
            // An existing mapsSetting is patched; a null auditedAttributes leaves that element
            // empty.
            if (mapsSettingNode != null) {
                final String showBatchAddMapsTag = "showBatchAddMaps";
                Node showBatchAddMapsNode = XMLTool.getChildNode(mapsSettingNode, showBatchAddMapsTag);
                if (showBatchAddMapsNode == null) {
                    showBatchAddMapsNode = doc.adoptNode(doc.createElement(showBatchAddMapsTag));
                    mapsSettingNode.appendChild(showBatchAddMapsNode);
                }
                showBatchAddMapsNode.setTextContent(String.valueOf(mapsSetting.showBatchAddMaps));
                final String allowMapAuditTag = "allowMapAudit";
                Node allowMapAuditNode = XMLTool.getChildNode(mapsSettingNode, allowMapAuditTag);
                if (allowMapAuditNode == null) {
                    allowMapAuditNode = doc.adoptNode(doc.createElement(allowMapAuditTag));
                    mapsSettingNode.appendChild(allowMapAuditNode);
                }
                allowMapAuditNode.setTextContent(String.valueOf(mapsSetting.allowMapAudit));
                final String auditedAttributesTag = "auditedAttributes";
                Node auditedAttributesNode = XMLTool.getChildNode(mapsSettingNode, auditedAttributesTag);
                if (auditedAttributesNode == null) {
                    auditedAttributesNode = doc.adoptNode(doc.createElement(auditedAttributesTag));
                    mapsSettingNode.appendChild(auditedAttributesNode);
                }
                auditedAttributesNode.setTextContent(mapsSetting.auditedAttributes);
            } else {
                Node node = XMLTransformUtils.toNode(mapsSetting,
                        new String[]{"mapsSetting"}, new Class[]{IportalMapsSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateShareSetting(IportalShareSetting shareSetting) {
        ensureNotNull("IportalMapsSetting", shareSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            // 节点
            Node shareSettingNode = XMLTool.getChildNode(rootNode, "shareSetting");
            // scope must be non-null in this branch, because its fields are read after the scope
            // children are made sure of.
            if (shareSettingNode != null) {
                final String allowListUsersTag = "allowListUsers";
                Node allowListUsersNode = XMLTool.getChildNode(shareSettingNode, allowListUsersTag);
                if (allowListUsersNode == null) {
                    allowListUsersNode = doc.adoptNode(doc.createElement(allowListUsersTag));
                    shareSettingNode.appendChild(allowListUsersNode);
                }
                allowListUsersNode.setTextContent(String.valueOf(shareSetting.allowListUsers));
                final String scopeNodeTag = "scope";
                Node scopeNode = XMLTool.getChildNode(shareSettingNode, scopeNodeTag);
                if (scopeNode == null) {
                    scopeNode = doc.adoptNode(doc.createElement(scopeNodeTag));
                    shareSettingNode.appendChild(scopeNode);
                }
                final String toUserNodeTag = "toUser";
                Node toUserNode = XMLTool.getChildNode(scopeNode, toUserNodeTag);
                if (toUserNode == null) {
                    toUserNode = doc.adoptNode(doc.createElement(toUserNodeTag));
                    scopeNode.appendChild(toUserNode);
                }
                final String toGroupNodeTag = "toGroup";
                Node toGroupNode = XMLTool.getChildNode(scopeNode, toGroupNodeTag);
                if (toGroupNode == null) {
                    toGroupNode = doc.adoptNode(doc.createElement(toGroupNodeTag));
                    scopeNode.appendChild(toGroupNode);
                }
                final String toDepartmentNodeTag = "toDepartment";
                Node toDepartmentNode = XMLTool.getChildNode(scopeNode, toDepartmentNodeTag);
                if (toDepartmentNode == null) {
                    toDepartmentNode = doc.adoptNode(doc.createElement(toDepartmentNodeTag));
                    scopeNode.appendChild(toDepartmentNode);
                }
                toUserNode.setTextContent(String.valueOf(shareSetting.scope.toUser));
                toGroupNode.setTextContent(String.valueOf(shareSetting.scope.toGroup));
                toDepartmentNode.setTextContent(String.valueOf(shareSetting.scope.toDepartment));
            } else {
                Node node = XMLTransformUtils.toNode(shareSetting,
                        new String[]{"shareSetting"},
                        new Class[]{IportalShareSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateGroupSetting(IportalGroupSetting groupSetting) {
        ensureNotNull("IportalGroupSetting", groupSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            // 节点
            Node groupSettingNode = XMLTool.getChildNode(rootNode, "groupSetting");
            // Only enable is patched in an existing block; a missing block is serialized whole.
            if (groupSettingNode != null) {
                Node enableNode = XMLTool.getChildNode(groupSettingNode, "enable");
                if (enableNode == null) {
                    enableNode = doc.adoptNode(doc.createElement("enable"));
                    groupSettingNode.appendChild(enableNode);
                }
                enableNode.setTextContent(String.valueOf(groupSetting.enable));
            } else {
                Node node = XMLTransformUtils.toNode(groupSetting,
                        new String[]{"groupSetting"}, new Class[]{IportalGroupSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateIportalEmailNotifierSetting(IportalEmailNotifierSetting emailNotifierSetting) {
        ensureNotNull("IportalEmailNotifierSetting", emailNotifierSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            // 节点
            Node emailNotifierNode = XMLTool.getChildNode(rootNode, emailNotifierTag);
            if (emailNotifierNode == null) {
                emailNotifierNode = doc.adoptNode(doc.createElement(emailNotifierTag));
                rootNode.appendChild(emailNotifierNode);
            }
            // 操作节点
            Node smtpServerNode = XMLTool.getChildNode(emailNotifierNode, smtpServerTag);
            if (smtpServerNode != null) {
                XMLTool.removeChildNodes((Element) emailNotifierNode, smtpServerTag);
            }

            if (emailNotifierSetting.smtpServer != null) {
                // The password is replaced with its DES-encrypted form on the caller's smtpServer
                // object before serialization.
                emailNotifierSetting.smtpServer.password = DESUtil.encryptString(emailNotifierSetting.smtpServer.password);
                Node smtpServerTempNode = XMLTransformUtils.toNode(emailNotifierSetting.smtpServer, new String[]{smtpServerTag},
                        new Class[]{IportalSMTPServer.class});
                smtpServerTempNode = doc.adoptNode(smtpServerTempNode);
                emailNotifierNode.appendChild(smtpServerTempNode);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateSparkServerSetting(SparkServerSetting prcessServerSetting) {
        ensureNotNull("SparkJobSetting", prcessServerSetting);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // 直接获取或者创建sparkNode，createNodes的方法可以获取已有，创造没有的节点。
            Node sparkNode = XMLTool.createNodes(doc, new String[]{serverTag, sparkTag});
            // 判空处理
            if (sparkNode == null) {
                return false;
            }
            // enaled
            Node enabledNode = XMLTool.createNodes(sparkNode, new String[]{enabledTag});
            if (enabledNode == null) {
                return false;
            }
            enabledNode.setTextContent(String.valueOf(prcessServerSetting.enabled));
            // sparkHome

            Node sparkHomeNode = XMLTool.createNodes(sparkNode, new String[]{"sparkHome"});
            if (sparkHomeNode == null) {
                return false;
            }
            sparkHomeNode.setTextContent(prcessServerSetting.sparkHome);
            // masterAddress

            Node masterAddressNode = XMLTool.createNodes(sparkNode, new String[]{"masterAddress"});
            if (masterAddressNode == null) {
                return false;
            }
            // For any cluster manager other than Standalone the master address is cleared. A null
            // type counts as Standalone, both here and in the clusterManagerType element below.
            if (prcessServerSetting.clusterManagerType != null && !prcessServerSetting.clusterManagerType
                    .equals(ClusterManagerType.Standalone)) {
                masterAddressNode.setTextContent("");
            } else {
                masterAddressNode.setTextContent(prcessServerSetting.masterAddress);
            }

            // otherSparkEnabled
            Node otherEnabledNode = XMLTool.createNodes(sparkNode, new String[]{"otherSparkEnabled"});
            if (otherEnabledNode == null) {
                return false;
            }
            otherEnabledNode.setTextContent(String.valueOf(prcessServerSetting.otherSparkEnabled));

            // configDirOfYarn
            Node yarnConfigNode = XMLTool.createNodes(sparkNode, new String[]{"configDirOfYarn"});
            if (yarnConfigNode == null) {
                return false;
            }
            yarnConfigNode.setTextContent(prcessServerSetting.configDirOfYarn);
            // stagingDirOfYarn
            Node stagingDirNode = XMLTool.createNodes(sparkNode, new String[]{"stagingDirOfYarn"});
            if (stagingDirNode == null) {
                return false;
            }
            stagingDirNode.setTextContent(prcessServerSetting.stagingDirOfYarn);
            // clusterManagerType
            Node clusterManagerTypeNode = XMLTool
                    .createNodes(sparkNode, new String[]{"clusterManagerType"});
            if (clusterManagerTypeNode == null) {
                return false;
            }
            if (prcessServerSetting.clusterManagerType != null) {
                clusterManagerTypeNode.setTextContent(prcessServerSetting.clusterManagerType.name());
            } else {
                clusterManagerTypeNode.setTextContent(ClusterManagerType.Standalone.name());
            }
            // userprincipal

            Node userPrincipalNode = XMLTool.createNodes(sparkNode, new String[]{"userPrincipal"});
            if (userPrincipalNode == null) {
                return false;
            }
            userPrincipalNode.setTextContent(prcessServerSetting.userPrincipal);
            // userKeytabPath

            Node userKeytabPathNode = XMLTool.createNodes(sparkNode, new String[]{"userKeytabPath"});
            if (userKeytabPathNode == null) {
                return false;
            }
            userKeytabPathNode.setTextContent(prcessServerSetting.userKeytabPath);
            // authentication

            Node authenticationNode = XMLTool.createNodes(sparkNode, new String[]{"authentication"});
            if (authenticationNode == null) {
                return false;
            }
            authenticationNode.setTextContent(String.valueOf(prcessServerSetting.authentication));
            userKeytabPathNode.setTextContent(prcessServerSetting.userKeytabPath);
            // krb5ConfPath

            Node krb5ConfPathNode = XMLTool.createNodes(sparkNode, new String[]{"krb5ConfPath"});
            if (krb5ConfPathNode == null) {
                return false;
            }
            krb5ConfPathNode.setTextContent(prcessServerSetting.krb5ConfPath);

            // Reload runs only after a successful write.
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updatePrcessingServerSetting(DistributeAnalysisSetting prcessServerSetting) {
        ensureNotNull("SparkJobSetting", prcessServerSetting);
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            // 直接获取或者创建processingNode，createNodes的方法可以获取已有，创造没有的节点。
            Node processingNode = XMLTool.createNodes(doc, new String[]{serverTag, processingTag});
            // 判空处理
            if (processingNode == null) {
                return false;
            }
            // enaled
            Node enabledNode = XMLTool.createNodes(processingNode, new String[]{enabledTag});
            if (enabledNode == null) {
                return false;
            }
            enabledNode.setTextContent(String.valueOf(prcessServerSetting.enabled));
            // referToken

            Node referTokenNode = XMLTool.createNodes(processingNode, new String[]{"referToken"});
            if (referTokenNode == null) {
                return false;
            }
            referTokenNode.setTextContent(prcessServerSetting.referToken);

            // referServicesAddress

            Node referServicesAddressNode = XMLTool
                    .createNodes(processingNode, new String[]{"referServicesAddress"});
            if (referServicesAddressNode == null) {
                return false;
            }
            referServicesAddressNode.setTextContent(prcessServerSetting.referServicesAddress);
            // xmx

            Node xmxNode = XMLTool.createNodes(processingNode, new String[]{"xmx"});
            if (xmxNode == null) {
                return false;
            }
            xmxNode.setTextContent(prcessServerSetting.xmx);

            // workerPort

            Node workerPortNode = XMLTool.createNodes(processingNode, new String[]{"workerPort"});
            if (workerPortNode == null) {
                return false;
            }
            workerPortNode.setTextContent(String.valueOf(prcessServerSetting.workerPort));
            // defaultOutputType
            Node defaultOutputTypeNode = XMLTool
                    .createNodes(processingNode, new String[]{"defaultOutputType"});
            if (defaultOutputTypeNode == null) {
                return false;
            }
            defaultOutputTypeNode.setTextContent(String.valueOf(prcessServerSetting.defaultOutputType));
            // rddStorageCount
            Node rddStorageCountNode = XMLTool.createNodes(processingNode, new String[]{"rddStorageCount"});
            if (rddStorageCountNode == null) {
                return false;
            }
            rddStorageCountNode.setTextContent(String.valueOf(prcessServerSetting.rddStorageCount));

            // buildPyramid
            Node buildPyramidNode = XMLTool.createNodes(processingNode, new String[]{"buildPyramid"});
            if (buildPyramidNode == null) {
                return false;
            }
            buildPyramidNode.setTextContent(String.valueOf(prcessServerSetting.buildPyramid));
            // outputStoreInfo
            Node outputStoreInfoNode = XMLTool.getChildNode(processingNode, "outputStoreInfo");
            if (outputStoreInfoNode != null) {
                XMLTool.removeChildNodes((Element) processingNode, outputStoreInfoNode.getNodeName());
            }
            if (prcessServerSetting.outputStoreInfo != null) {
                outputStoreInfoNode = XMLTransformUtils
                        .toNode(prcessServerSetting.outputStoreInfo, new String[]{"outputStoreInfo"},
                                new Class[]{OutputStoreInfo.class});
                outputStoreInfoNode = doc.adoptNode(outputStoreInfoNode);
                if (outputStoreInfoNode == null) {
                    return false;
                }
                processingNode.appendChild(outputStoreInfoNode);
            }
            // publishService
            Node publishServiceNode = XMLTool.createNodes(processingNode, new String[]{"publishService"});
            if (publishServiceNode == null) {
                return false;
            }
            publishServiceNode.setTextContent(String.valueOf(prcessServerSetting.publishService));

            // Reload runs only after a successful write.
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateServiceLanguageConfig(String name) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node serverNode = doc.getDocumentElement();
            if (serverNode == null) {
                serverNode = doc.createElement(serverTag);
                doc.appendChild(serverNode);
            }

            // The language name is stored lower-cased, for example EN becomes en; no reload
            // follows.
            Node serviceLanguageNode = XMLTool.getChildNode(serverNode, serviceLanguageTag);
            if (serviceLanguageNode == null) {
                serviceLanguageNode = doc.createElement(serviceLanguageTag);
                serviceLanguageNode.setTextContent(name.toLowerCase());
                serverNode.appendChild(serviceLanguageNode);
            } else {
                serviceLanguageNode.setTextContent(name.toLowerCase());
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateIportalServiceSetting(IportalServiceSetting serviceSetting) {
        ensureNotNull("IportalServiceSetting", serviceSetting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);

            // 节点
            Node serviceSettingNode = XMLTool.getChildNode(rootNode, "serviceSetting");
            // Only showOffline is patched in an existing block; a missing block is serialized
            // whole.
            if (serviceSettingNode != null) {
                Node showOfflineNode = XMLTool.getChildNode(serviceSettingNode, "showOffline");
                if (showOfflineNode == null) {
                    showOfflineNode = doc.adoptNode(doc.createElement("showOffline"));
                    serviceSettingNode.appendChild(showOfflineNode);
                }
                showOfflineNode.setTextContent(String.valueOf(serviceSetting.showOffline));
            } else {
                Node node = XMLTransformUtils.toNode(serviceSetting,
                        new String[]{"serviceSetting"}, new Class[]{IportalServiceSetting.class});
                node = doc.adoptNode(node);
                rootNode.appendChild(node);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateSetting(Object setting, String name) {
        // Uses the name as the only alias and the value's class as the only type.
        return updateSetting(setting, name, new String[]{name}, new Class[]{setting.getClass()});
    }

    @Override
    public boolean updateSetting(Object setting, String name, String[] aliases, Class[] types) {
        // Writes directly under the iportal root with no extra attributes.
        return updateSetting(null, setting, name, aliases, types, null);
    }

    /**
     * @param path
     *         路径，定位到name所在的节点
     * @param setting
     *         待创建或替换原节点的对象
     * @param name
     *         创建或替换的节点名
     * @param attr
     *         属性
     * @param aliases
     *         别名
     * @param types
     *         类型
     * @return
     */
    @Override
    public boolean updateSetting(String[] path, Object setting, String name, String[] aliases, Class[] types, Map<String, String> attr) {
        // A null setting fails with name as the argument label. All work happens in iportal.xml.
        ensureNotNull(name, setting);
        lock.lock();
        try {
            File file = getIportalFile();
            Document doc = parseFile(file);
            Node rootNode = getOrCreateIportalRoot(doc);
            Node parent = null;
            // path is resolved from the root element and created when missing; without a path the
            // root itself is the parent.
            if (path != null && path.length != 0) {
                parent = XMLTool.getNode(rootNode, path);
                if (parent == null) {
                    parent = XMLTool.createNodes(rootNode, path);
                }
            } else {
                parent = rootNode;
            }
            // Only the first child with that name is removed before the new one is appended, so
            // the setting moves to the end of its parent.
            Node settingNode = XMLTool.getChildNode(parent, name);
            if (settingNode != null) {
                // 移除
                parent.removeChild(settingNode);
            }
            settingNode = null;
            // Boxed primitives and strings become a plain element holding the value as text; for
            // example Boolean.TRUE named enabled gives an enabled element with text true. Other
            // objects are serialized by XMLTransformUtils with the given aliases and types.
            if (Primitives.isWrapperType(setting.getClass()) || setting.getClass() == String.class) {
                settingNode = rootNode.getOwnerDocument().createElement(name);
                settingNode.setTextContent(String.valueOf(setting));
            } else {
                settingNode = XMLTransformUtils.toNode(setting, aliases, types);
            }
            // Extra attributes apply only when the result is an Element.
            if (attr != null && attr.size() > 0 && settingNode instanceof Element) {
                for (Map.Entry<String, String> entry : attr.entrySet()) {
                    ((Element) settingNode).setAttribute(entry.getKey(), entry.getValue());
                }
            }
            settingNode = doc.adoptNode(settingNode);
            parent.appendChild(settingNode);
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 更新服务存储配置
     *
     * @param serviceStorageInfo
     * @return
     */
    @Override
    public boolean updateServiceStorageConfigInfo(ServiceStorageInfo serviceStorageInfo) {
        lock.lock();
        try {
            File file = getSystemFile();
            // A copy is built, and its connection credentials are encrypted when a password is
            // present, a security setting is loaded and a token key exists; otherwise both are
            // written as given.
            ServiceStorageInfo storageInfo = new ServiceStorageInfo(serviceStorageInfo);
            // 数据库密码加密处理
            if (storageInfo.connInfo != null
                    && StringUtils.isNotBlank(storageInfo.connInfo.password)
                    && config.getSecuritySetting() != null
                    && EncryptionManager.getInstance().getTokenKey() != null) {
                storageInfo.connInfo.password = encryptValue(EncryptionManager.getInstance().getTokenKey(), storageInfo.connInfo.password);
                storageInfo.connInfo.username = encryptValue(EncryptionManager.getInstance().getTokenKey(), storageInfo.connInfo.username);
            }
            return saveServiceStorageInfo(file, storageInfo);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateServiceInstanceManager(ServiceInstanceManager serviceInstanceManager) {
        lock.lock();
        try {
            File file = getSystemFile();
            // No null check or copy: the object is serialized as given through
            // saveServiceInstanceManager.
            return saveServiceInstanceManager(file, serviceInstanceManager);
        } finally {
            lock.unlock();
        }
    }

    private String encryptValue(SecretKeySpec key, String value) {
        // Blank values and a missing key pass through unchanged. If encryption throws
        // SecurityException, a warning is logged and the unencrypted value is returned.
        if (StringUtils.isBlank(value) || key == null) {
            return value;
        }
        String newVal = value;
        try {
            newVal = StringEncryptionUtil.encrypt(value, key);
        } catch (SecurityException e) {
            logger.warn(e.getMessage(), e);
        }
        return newVal;
    }

    private boolean saveServiceStorageInfo(File file, ServiceStorageInfo serviceStorageInfo) {
        Document doc = parseFile(file);
        //得到root节点
        Element root = doc.getDocumentElement();
        //如果serviceStorage节点不存在，先创建
        if (XMLTool.getChildNode(root, serviceStorageTag) == null) {
            Node parent = root;
            Node node = XMLTransformUtils.toNode(serviceStorageInfo, new String[]{serviceStorageTag},
                    new Class[]{ServiceStorageInfo.class});
            copyNode(doc, parent, node);
        } else {
            //先删除，再创建
            XMLTool.removeChildNodes(root, serviceStorageTag);
            Node parent = root;
            Node node = XMLTransformUtils.toNode(serviceStorageInfo, new String[]{serviceStorageTag},
                    new Class[]{ServiceStorageInfo.class});
            copyNode(doc, parent, node);
        }
        return saveDocument(doc, file) && reloadConfig();
    }


    private boolean saveServiceInstanceManager(File file, ServiceInstanceManager serviceInstanceManager) {
        Document doc = parseFile(file);
        //得到root节点
        Element root = doc.getDocumentElement();
        //如果serviceInstanceManager节点不存在，先创建
        if (XMLTool.getChildNode(root, serviceInstanceManagerTag) == null) {
            Node parent = root;
            Node node = XMLTransformUtils.toNode(serviceInstanceManager, new String[]{serviceInstanceManagerTag},
                    new Class[]{ServiceInstanceManager.class});
            copyNode(doc, parent, node);
        } else {
            //先删除，再创建
            XMLTool.removeChildNodes(root, serviceInstanceManagerTag);
            Node parent = root;
            Node node = XMLTransformUtils.toNode(serviceInstanceManager, new String[]{serviceInstanceManagerTag},
                    new Class[]{ServiceInstanceManager.class});
            copyNode(doc, parent, node);
        }
        return saveDocument(doc, file) && reloadConfig();
    }

    @Override
    public boolean updateMQInfo(MQInfo mqInfo) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //得到root节点
            Element root = doc.getDocumentElement();
            //如果消息队列节点不存在，先创建
            if (XMLTool.getChildNode(root, messageQueueSettingTag) == null) {
                Node parent = root;
                Node node = XMLTransformUtils.toNode(mqInfo, new String[]{messageQueueSettingTag},
                        new Class[]{MQInfo.class});
                copyNode(doc, parent, node);
            } else {
                //先删除，再创建
                XMLTool.removeChildNodes(root, messageQueueSettingTag);
                Node parent = root;
                Node node = XMLTransformUtils.toNode(mqInfo, new String[]{messageQueueSettingTag},
                        new Class[]{MQInfo.class});
                copyNode(doc, parent, node);
            }
            return saveDocument(doc, file) && reloadConfig();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateWebLicenseSetting(WebLicenseSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //得到root节点
            Element root = doc.getDocumentElement();
            XMLTool.getChildNode(root, "webLicenseSetting");
            //先删除，再重新添加
            XMLTool.removeChildNodes(root, "webLicenseSetting");
            if (setting != null) {
                WebLicenseSetting copySetting = new WebLicenseSetting(setting);
                // licenseMode 不写入此节点
                copySetting.licenseMode = null;
                Node parent = root;
                Node node = XMLTransformUtils.toNode(copySetting,
                        new String[]{"webLicenseSetting"},
                        new Class[]{WebLicenseSetting.class});
                copyNode(doc, parent, node);
            }
            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateLicenseMode(LicenseMode model) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //得到root节点
            Element root = doc.getDocumentElement();
            //如果节点为空，删除该节点即可
            if (model == null) {
                //删除所有licenseMode节点
                Node[] list = XMLTool.getChildNodes(root, licenseModeTag);
                for (Node l : list) {
                    root.removeChild(l);
                }
            }else{
                //如果licenseMode节点不存在，先创建
                Node node = null;
                if (XMLTool.getChildNode(root, licenseModeTag) == null) {
                    node = XMLTransformUtils.toNode(model, new String[]{licenseModeTag}, new Class[]{LicenseMode.class});
                } else {
                    //先删除，再创建
                    XMLTool.removeChildNodes(root, licenseModeTag);
                    node = XMLTransformUtils.toNode(model, new String[]{licenseModeTag}, new Class[]{LicenseMode.class});
                }
                copyNode(doc, root, node);
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateEduLicenseSetting(EduLicenseSetting setting) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            Node root = getOrCreateRootElement(doc);

            // Same replace pattern as the cloud license, under edulicensesetting, with no password
            // encryption.
            removeChildNodesByName(root, eduLicenseSettingTag);

            if (setting != null) {
                EduLicenseSetting copySetting = new EduLicenseSetting(setting);
                // licenseMode 不写入此节点
                copySetting.licenseMode = null;
                root.appendChild(doc.adoptNode(XMLTransformUtils.toNode(copySetting,
                        new String[]{eduLicenseSettingTag},
                        new Class[]{EduLicenseSetting.class})));
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateDependencyServiceDetectionConfig(DependencyServiceDetectionConfig dependencyServiceDetectionConfig) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //得到root节点
            Element root = doc.getDocumentElement();
            //如果dependencyServiceDetection节点存在，先删除
            Node dependencyServiceDetectionNode = XMLTool.getChildNode(root, dependencyServiceDetectionTag);
            if (dependencyServiceDetectionNode != null) {
                root.removeChild(dependencyServiceDetectionNode);
            }

            //如果配置不为空，则追加节点
            if (dependencyServiceDetectionConfig != null) {
                root.appendChild(doc.adoptNode(XMLTransformUtils
                        .toNode(new DependencyServiceDetectionConfig(dependencyServiceDetectionConfig),
                                new String[]{dependencyServiceDetectionTag},
                                new Class[]{DependencyServiceDetectionConfig.class})));
            }

            return saveDocument(doc, file);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateGISSiteConfig(GISSiteConfig gisSiteConfig) {
        lock.lock();
        try {
            File file = getSystemFile();
            Document doc = parseFile(file);
            //得到root节点
            Element root = doc.getDocumentElement();
            //如果gisSite节点存在，先删除
            if (XMLTool.getChildNode(root, gisSiteTag) != null) {
                XMLTool.removeChildNodes(root, gisSiteTag);
            }
            SensitiveFieldUtil.encrypt(gisSiteConfig);
            Node node = XMLTransformUtils.toNode(gisSiteConfig, new String[]{gisSiteTag},
                    new Class[]{GISSiteConfig.class});
            copyNode(doc, root, node);
            // Reload runs only after a successful write.
            return saveDocument(doc, file)&&reloadConfig();
        } finally {
            lock.unlock();
        }
    }
}
