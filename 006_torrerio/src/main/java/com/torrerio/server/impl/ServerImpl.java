/*
 * Runs the lifecycle of a server that hosts services. init() builds the service beans manager,
 * services container, config listeners, monitors and proxy and relay managers from a Config and
 * the servlet context; start(), stop() and reset() then load or tear down the configured services.
 * Most public operations take one shared ReentrantLock and forward to the ServiceBeansManager,
 * while InstanceInfoManager keeps per-instance records in step with component edits. Config
 * changes arrive through listeners and are applied by diffing against a stored snapshot, then
 * pushed to cluster reporters, proxy nodes and data deployment. init() must run after config and
 * servletConfig are set and before start().
 */
package com.torrerio.server.impl;

import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.imageprocessing.handler.ImageProcessingServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.server.api.DataFileMonitor;
import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.server.api.ProxyServiceManager;
import com.torrerio.server.api.Server;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.common.HttpsCertificatesCheckUtil;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentManager;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.impl.SQLConfigImpl;
import com.torrerio.server.host.webapp.handlers.MainProcessExitRunnable;
import com.torrerio.server.host.webapp.handlers.SubProcessExitRunnable;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.impl.control.ClusterMembersChangeListener;
import com.torrerio.server.impl.control.DataDeployImpl;
import com.torrerio.server.impl.control.DataFileMonitorImpl;
import com.torrerio.server.impl.control.DatasCollect;
import com.torrerio.server.impl.control.RepositoryDeployImpl;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.server.impl.monitor.ServiceAccessMonitor;
import com.torrerio.server.impl.proxy.DefaultProxyNodeManager;
import com.torrerio.server.impl.proxy.DefaultProxyNodeReporterManager;
import com.torrerio.server.impl.proxy.DefaultProxyServiceManager;
import com.torrerio.server.impl.relay.DefaultRelayServiceManager;
import com.torrerio.server.impl.relay.RelayServiceManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.cluster.api.DataDeploy;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.cluster.api.RepositoryConfigDeploy;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.dataflow.DataFlowServiceFactory;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.providers.AbstractWorkspaceUpdateListener;
import com.torrerio.services.providers.DatasourceDisConnectListener;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.providers.WorkspaceDisConnectedListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletConfig;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.factory.DeferredAuthorityFactory;
import org.geotools.util.WeakCollectionCleaner;
import org.slf4j.cal10n.LocLogger;

public class ServerImpl implements Server {

	/**
	 * Resource bundle for the localized log messages written by the logger below and by the
	 * property parsers.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");

	private static final LocLogger logger = LogUtil.getLocLogger(
			ServerImpl.class, resourceManager);

	/**
	 * Servlet context attribute name used to look up the distributed analysis server, both when
	 * listing service settings and when gathering instance infos.
	 */
	public static final String PROCESSINGSERVER = "com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer";

	/**
	 * Copy of the config taken in init() and replaced after each applied change.
	 * applyConfigWithEvents compares it with the incoming config, so it must always hold the last
	 * applied state.
	 */
	private Config configSnapshot;

	/**
	 * Live configuration. init() registers change listeners on it, and startServices reads its
	 * properties on every start.
	 */
	private Config config;

	private DataFileMonitor workspaceFileMonitor = new DataFileMonitorImpl();

	/**
	 * True from a completed startServices() until the next stopServices(). applyConfigWithEvents
	 * and handleConfigChange return early while it is false, so edits that arrive while stopped
	 * are ignored by those handlers.
	 */
	private boolean started;

	/**
	 * Rebuilt as a whole by updateClusterServiceFilters, keyed by configured name or by a
	 * NUL-prefixed class name for defaults. It stays null until the first start.
	 */
	private Map<String, ClusterServiceFilter> clusterServiceFilters;

	/**
	 * Single reentrant lock that guards lifecycle and configuration changes. Reentrancy matters
	 * because applyConfigWithEvents, while holding it, calls listAvailableServiceNames, which
	 * locks again.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private String contextPath = null;

	private DataDeploy dataDeploy;

	private RepositoryConfigDeploy repositoryConfigDeploy;

	/**
	 * Volatile so getters on other threads see the object that initWebAppHostInfo swaps in. A
	 * positive port preset here at runtime overrides the configured port.
	 */
	private volatile WebappHostInfo webappHostInfo = null;

	private ServiceBeansManager serviceBeansManager;

	private ServiceBeansConfigurator beansConfigurator;

	private ServicesContainer servicesContainer;

	private ServerMonitor serverMonitor = null;

	private ProxyNodeManager proxyNodeManager = new DefaultProxyNodeManager();

	private ProxyServiceManager proxyServiceManager = new DefaultProxyServiceManager();

	/**
	 * Created anew on every startServices() and disposed in stopServices(). It is null before the
	 * first start, which executeReporters checks.
	 */
	private DefaultClusterReporterManager clusterReporterManager;

	private WorkersInfoContainer workersInfoContainer;

	private DefaultProxyNodeReporterManager proxyNodeReporterManager = new DefaultProxyNodeReporterManager(
			this);

	private DefaultRelayServiceManager relayServiceManager = null;
	private ProxyNetworkSegmentManager proxyNetworkSegmentManager = null;
	private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();
	private ReportingInfoKeeper reportingInfoKeeper;

	private InstanceInfoManager instanceInfoManager;

	private ServiceMetadataManager serviceMetadataManager;

	private ServletConfig servletConfig;

	/**
	 * When true, init() registers a ConfigChangeListener so edits to the config are applied while
	 * the server runs.
	 */
	private boolean dynamicUpdating = true;

	private WorkspaceInfoGetter workspaceInfoTool;

	/**
	 * Set once in init() from the config snapshot. When true, getServicesLoad refreshes instance
	 * names before reporting.
	 */
	private boolean multiWorkerMode;

	private ServicesConfigLoader servicesConfigLoader;

	private DataFlowServiceServer dataFlowServiceServer;

	private MetaInfoContainer metaInfoContainer;

	/**
	 * Leaves every dependency unset. Callers must supply at least the config and the servlet
	 * config through the setters, then call init() before start().
	 */
	public ServerImpl() {

	}

	/**
	 * Sets the three inputs and runs init() at once, so a beans manager, container or loader can
	 * only be reused by init() on an instance built with the no-arg constructor.
	 */
	public ServerImpl(Config config, ServletConfig servletConfig,
			boolean dynamicUpdating) {
		this();
		this.config = config;
		this.servletConfig = servletConfig;
		this.dynamicUpdating = dynamicUpdating;
		init();
	}

	/**
	 * A manager set before init() is reused there instead of a new one being built. Like the other
	 * setters here, it returns this for chaining.
	 */
	@Override
	public Server setServiceBeansManager(ServiceBeansManager value) {
		this.serviceBeansManager = value;
		return this;
	}

	@Override
	public Server setServicesContainer(ServicesContainer value) {
		this.servicesContainer = value;
		return this;
	}

	@Override
	public Server setWorkersInfoContainer(WorkersInfoContainer workersInfoContainer) {
		this.workersInfoContainer = workersInfoContainer;
		return this;
	}

	public Server setConfig(Config value) {
		this.config = value;
		return this;
	}

	@Override
	public Server setServletConfig(ServletConfig value) {
		this.servletConfig = value;
		return this;
	}

	public void setWorkspaceInfoTool(WorkspaceInfoGetter workspaceInfoTool) {
		this.workspaceInfoTool = workspaceInfoTool;
	}

	public void setMetaInfoContainer(MetaInfoContainer metaInfoContainer) {
		this.metaInfoContainer = metaInfoContainer;
	}

	public final void init() {
		// Instance records must be ready before this manager is added to the container as a
		// listener further down.
		instanceInfoManager = new InstanceInfoManager();
		instanceInfoManager.initinstanceRecordInfoDao(config.getServiceStorageConfigInfo());
		// The data flow server is created only for the server product type. Every later use checks
		// it for null.
		if(ProductTypeUtil.isServer()) {
			dataFlowServiceServer = new DataFlowServiceFactory(servletConfig).newDataFlowServiceServer();
		}

		ServiceBeansManagerFactory factory = new ServiceBeansManagerFactory(
				this.config.getProperties(),
				this.config.getServiceInstanceManager());

		// The loader is built first, possibly with a beans manager that is still null; the next
		// block hands it the manager once one has been built.
		if (servicesConfigLoader == null) {
			servicesConfigLoader = new ServicesConfigLoaderFactory(serviceBeansManager)
					.createInstance(true);
		}

		// Either builds a fresh manager from the factory or, for an injected one, only pushes the
		// factory's global properties into it.
		if (serviceBeansManager == null) {
			serviceBeansManager = factory.createServiceBeansManager();
			servicesConfigLoader.setServiceBeansManager(serviceBeansManager);
		} else {
			serviceBeansManager.updateGlobalProperties(factory.getProperties());
		}

		if (servicesContainer == null) {
			// When the beans manager also implements ServicesContainer, the same object serves
			// both roles; otherwise the factory builds a separate container.
			if (serviceBeansManager instanceof ServicesContainer) {
				servicesContainer = (ServicesContainer) serviceBeansManager;
			} else {
				servicesContainer = factory.createServicesContainer();
			}
		}
		// Listeners are added before init(servletConfig), so they observe the container from its
		// start.
		servicesContainer.addListener(instanceInfoManager);
		servicesContainer.init(servletConfig);

		Map<String, String> properties = factory.getProperties();

		// These switches are optional. A present key sets the Tool flag through Boolean.valueOf,
		// so any value other than "true" (ignoring case) turns it off; an absent key leaves the
		// current flag as it is.
		if (properties != null && properties.containsKey("enableSQLFilter")) {
			Tool.setEnableSQLFilter(Boolean.valueOf(factory.getProperties().get("enableSQLFilter")));
		}
		if (properties != null && properties.containsKey("isPathDisabled2Point")) {
			Tool.setIsPathDisabled2Point(Boolean.valueOf(properties.get("isPathDisabled2Point")));
		}

		// Baseline for the later diffs in applyConfigWithEvents.
		configSnapshot = this.config.copy();
		multiWorkerMode = isMultiWorkerEnabled(configSnapshot);
		serviceBeansManager.setServicesContainer(servicesContainer);
		serviceBeansManager.setWorkspaceInfoGetter(workspaceInfoTool);
		beansConfigurator = new ServiceBeansConfigurator(serviceBeansManager);
		beansConfigurator.setServicesConfigLoader(servicesConfigLoader);
		// The context path is kept for getUriRoot and the reporting keeper. This line requires
		// servletConfig to be non-null.
		this.contextPath = this.servletConfig.getServletContext()
				.getContextPath();
		reportingInfoKeeper = new ReportingInfoKeeper(contextPath);
		reportingInfoKeeper.onServiceTokenUpdated(this.config.getServiceToken());
		// Each service info update from the container runs the cluster reporters. Until
		// startServices creates the reporter manager, this does nothing.
		reportingInfoKeeper.addServiceInfoListener(new ReportingInfoKeeper.ServiceInfoListener() {
			@Override
			public void onServiceInfoUpdated(ServiceInfo[] infos) {
				executeReporters();
			}
		});
		this.servicesContainer.addListener(reportingInfoKeeper);

		if (this.dynamicUpdating) {
			ConfigChangeListener listener = new ConfigChangeListener(this);
			this.config.addListener(listener);
		}
		// Registered whether or not dynamicUpdating is set, so writes through the config writer
		// always reach handleConfigChange.
		this.config.getWriter().addListener(new ConfigListener() {
			public void handleChange(Config newConfig) {
				handleConfigChange(newConfig);
			}
		});
		DataDeployImpl impl = new DataDeployImpl();
		impl.setServer(this);

		this.dataDeploy = impl;
		this.repositoryConfigDeploy = new RepositoryDeployImpl(
				this.config.getRepositoryConfig());
		// The monitor holds the access counters and access records used further down by the
		// counting, load and record methods.
		this.serverMonitor = new ServerMonitor(
				this.config.getInstanceAccessDBConnectString(),
				serviceBeansManager);
		this.proxyAliasesSetting = this.config.getProxyAliasesSetting();
		relayServiceManager = new DefaultRelayServiceManager(
				this.config.getRelayServiceSetting());
		proxyNetworkSegmentManager = new ProxyNetworkSegmentManager(
				config.getProxyNetworkSegmentConfig());
		proxyNetworkSegmentManager.setProxyNodesManager(proxyNodeManager);
		// The Tool flag is set in both branches, so running init() again with the setting off
		// clears a flag that was enabled before.
		if (config.getSecuritySetting() != null
				&& config.getSecuritySetting().trustAllHttpsCertificates) {
			Tool.setTrustAllHttpsCertificates(true);
			HttpsCertificatesCheckUtil.trustAllHttpsCertificates();
		} else {
			Tool.setTrustAllHttpsCertificates(false);
		}
	}

	protected ServiceBeansConfigurator getBeansConfigurator() {
		return beansConfigurator;
	}

	protected void setBeansConfigurator(ServiceBeansConfigurator value) {
		beansConfigurator = value;
	}

	protected WebappHostInfo getWebappHostInfo() {
		return webappHostInfo;
	}

	protected void setWebappHostInfo(WebappHostInfo webappHostInfo) {
		this.webappHostInfo = webappHostInfo;
	}

	protected ReportingInfoKeeper getReportingInfoKeeper() {
		return reportingInfoKeeper;
	}
	@Override
	public ProxyAliasesSetting getProxyAliasesSetting() {
		return proxyAliasesSetting;
	}

	public void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
		this.proxyAliasesSetting = proxyAliasesSetting;
		getProxyNodeReporterManager().refreshProxyNodeReporter();
	}


    @Override
    public ProxyNodeManager getProxyNodeManager() {
        return proxyNodeManager;
    }

    @Override
    public ProxyServiceManager getProxyServiceManager() {
        return proxyServiceManager;
    }

	@Override
	public DataFileMonitor getWorkspaceFileMonitor() {
		return this.workspaceFileMonitor;
	}

	/**
	 * The lock only orders this read against lifecycle changes. Callers get the live object, not a
	 * copy.
	 */
	@Override
	public Config getConfig() {
		try {
			this.lock.lock();

			return this.config;
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public void start() {
		try {
			this.lock.lock();

			// startServices repeats this check, which also covers reset(), since reset() calls
			// startServices directly.
			if (this.started) {
				logger.info("Services has already started!");
				return;
			}
			startServices();
		} finally {
			this.lock.unlock();
		}

	}

	@Override
	public void stop() {
		// Runs stopServices and then dispose, which also releases the managers that destroyService
		// leaves in place.
		try {
			this.lock.lock();

			logger.info(resourceManager.getMessage(Resource.ServerImpl_stop));

			stopServices();
			dispose();

		} finally {
			this.lock.unlock();
		}

	}

	@Override
	public void reset() {
		// Restarts within one hold of the lock, so no config change can be applied between the
		// stop and the start.
		this.lock.lock();
		try {
			stopServices();
			startServices();
		} finally {
			this.lock.unlock();
		}
	}

	public ServiceBeansManager getServiceBeansManager() {
		return this.serviceBeansManager;
	}

	public Map<String, Object> listServiceInstances() {
		return this.serviceBeansManager.listServiceInstances();
	}

	/**
	 * Builds the listing in a fixed order: plain component settings first, then component sets,
	 * then entries for optional servers found in the servlet context.
	 */
	public List<ServiceSettingInfo> getAllServiceSettings() {
		List<ServiceSettingInfo> result = new ArrayList<ServiceSettingInfo>();

		List<ComponentSetting> cSettings = this.config.listComponentSettings();

		for (int i = 0; i < cSettings.size(); ++i) {
			result.add(toComponentSettingInfo(cSettings.get(i)));
		}

		List<ComponentSettingSet> cSetSettings = this.config
				.listComponentSettingSets();

		for (int i = 0; i < cSetSettings.size(); ++i) {
			result.add(toComponentSetInfo(cSetSettings.get(i)));
		}

		appendServletServiceSettings(result);

		return result;
	}

	/**
	 * Each optional server is looked up as a servlet context attribute. It adds a synthetic entry
	 * only when it exposes at least one service meta info; a missing attribute, a missing service
	 * or an empty list adds nothing. Returns the same list it was given.
	 */
	private List<ServiceSettingInfo> appendServletServiceSettings(
            List<ServiceSettingInfo> result) {
		Object webPrintServletObj = servletConfig.getServletContext()
				.getAttribute(
						"com.torrerio.server.host.webapp.handlers.WebPrintHandler.servlet");

		// The web printing entry needs both the Webprint capability in the meta info container and
		// the servlet attribute.
		if (metaInfoContainer != null && metaInfoContainer.getMetaCapabilities() != null &&
				metaInfoContainer.getMetaCapabilities()
				.contains(MetaInfoContainer.MetaCapability.Webprint) &&
				webPrintServletObj != null) {
			result.add(new ServiceSettingInfo("webprinting",
					"com.torrerio.services.components.impl.WebPrintingImpl", "rest", null));
		}

		DistributeAnalystServer distributeAnalystServer = (DistributeAnalystServer) servletConfig
				.getServletContext().getAttribute(PROCESSINGSERVER);
		List<?> serviceMetaInfos = distributeAnalystServer != null
				&& distributeAnalystServer.getProcessingService() != null ? distributeAnalystServer
				.getProcessingService().getAllServiceMetaInfos(null) : null;
		if (serviceMetaInfos != null && serviceMetaInfos.size() > 0) {
			result.add(new ServiceSettingInfo("distributedanalyst",
					"com.torrerio.processing.jobserver.ProcessingServer", "rest", null));
		}

		MachineLearningServer machineLearningServer = (MachineLearningServer) servletConfig
				.getServletContext().getAttribute("com.torrerio.machinelearning.handler.MachineLearningServer");
		List<?> mlServiceInfos = machineLearningServer != null
				&& machineLearningServer.getMachineLearningService() != null ? machineLearningServer
                .getMachineLearningService().getAllServiceMetaInfos(null) : null;
		if (mlServiceInfos != null && mlServiceInfos.size() > 0) {
			result.add(new ServiceSettingInfo("machinelearning",
                    "com.torrerio.machinelearning.handler.MachineLearningServer", "restjsr", null));
		}

		ImageProcessingServer imageProcessingServer = (ImageProcessingServer) servletConfig
				.getServletContext().getAttribute("com.torrerio.imageprocessing.handler.ImageProcessingServer");
		List<?> imageServiceInfos = imageProcessingServer != null
				&& imageProcessingServer.getImageProcessingService() != null ? imageProcessingServer
                .getImageProcessingService().getAllServiceMetaInfos(null) : null;
		if (imageServiceInfos != null && imageServiceInfos.size() > 0) {
			result.add(new ServiceSettingInfo("imageprocessing",
                    "com.torrerio.imageprocessing.handler.ImageProcessingServer", "restjsr", null));
		}

        GeoprocessingServer geoprocessingServer = (GeoprocessingServer) servletConfig
                .getServletContext().getAttribute("com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer");
        List<?> geoProcessServiceInfos = geoprocessingServer != null
                && geoprocessingServer.getGeoprocessingService() != null ? geoprocessingServer
                .getGeoprocessingService().getAllServiceMetaInfos(null) : null;
        if (geoProcessServiceInfos != null && geoProcessServiceInfos.size() > 0) {
            ServiceSettingInfo serviceSettingInfo = new ServiceSettingInfo("geoprocessing",
                    "com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer", "restjsr", null);
            serviceSettingInfo.alias = "processing automation";
            // The geoprocessing entry's enable flag follows whether that server has started; the
            // other synthetic entries leave the flag at its default.
            serviceSettingInfo.enable = geoprocessingServer.isStarted();
            result.add(serviceSettingInfo);
        }

		DataCatalogServer dataCatalogServer = (DataCatalogServer) servletConfig
				.getServletContext().getAttribute("com.torrerio.bigdata.datastoreserver.BigDataServer");
		List<?> dataCatalogServiceInfos = dataCatalogServer != null
				&& dataCatalogServer.getDataStoreService() != null ?  dataCatalogServer
                .getDataStoreService().getAllServiceMetaInfos(null) : null;
		if (dataCatalogServiceInfos != null && dataCatalogServiceInfos.size() > 0) {
			result.add(new ServiceSettingInfo("datacatalog",
					"com.torrerio.services.components.impl.DataCatalogImpl", "rest", null));
		}

		// Data flow entries are appended before streaming entries.
		result.addAll(getDataFlowServiceSettings());
		result.addAll(getStreamingServiceSettings());

		return result;
	}

	/**
	 * Makes one non-set entry per streaming service, carrying its name and enabled flag; interface
	 * names stay null. Returns an empty list when the attribute is absent or the server lists
	 * nothing.
	 */
	private List<ServiceSettingInfo> getStreamingServiceSettings() {
		StreamingServiceServer streamingServiceServer = (StreamingServiceServer) servletConfig
				.getServletContext().getAttribute("com.torrerio.processing.jobserver.StreamingServiceServer");
		List<ServiceSettingInfo> streamingServiceSettings = new ArrayList<>();
		if (streamingServiceServer != null) {
			List<StreamingServiceInfo> serviceInfos = streamingServiceServer.listService();
			if (serviceInfos != null && serviceInfos.size() > 0) {
				ServiceSettingInfo serviceSettingInfo;
				for (StreamingServiceInfo dataFlowServiceSetting : serviceInfos) {
					serviceSettingInfo = new ServiceSettingInfo();
					serviceSettingInfo.isSet = false;
					serviceSettingInfo.name = dataFlowServiceSetting.serviceName;
					serviceSettingInfo.enable = dataFlowServiceSetting.enabled;
					serviceSettingInfo.type = StreamingServiceServer.class.getCanonicalName();
					serviceSettingInfo.interfaceNames = null;
					streamingServiceSettings.add(serviceSettingInfo);
				}
			}
		}
		return streamingServiceSettings;
	}

	/**
	 * Turns each data flow setting into a non-set entry and joins its interface names with commas;
	 * for example ["rest","wms"] becomes "rest,wms". Returns an empty list when there is no data
	 * flow server.
	 */
	private List<ServiceSettingInfo> getDataFlowServiceSettings() {
		List<ServiceSettingInfo> dataFlowServiceSettings = new ArrayList<>();
		if (dataFlowServiceServer != null) {
			List<DataFlowServiceSetting> serviceSettings = dataFlowServiceServer.listerviceSettings();
			if (serviceSettings != null && serviceSettings.size() > 0) {
				ServiceSettingInfo serviceSettingInfo;
				for (DataFlowServiceSetting dataFlowServiceSetting : serviceSettings) {
					serviceSettingInfo = new ServiceSettingInfo();
					serviceSettingInfo.isSet = false;
					serviceSettingInfo.enable = dataFlowServiceSetting.enabled;
					serviceSettingInfo.name = dataFlowServiceSetting.name;
					serviceSettingInfo.type = "com.torrerio.service.dataflow.DataFlowServiceInstance";
					String interfaceNames = StringUtils.join(dataFlowServiceSetting.interfaceNames, ",");
					// StringUtils.join returns null for a null array, so a setting without
					// interface names reports "" instead.
					if (interfaceNames == null) {
						interfaceNames = "";
					}
					serviceSettingInfo.interfaceNames = interfaceNames;
					dataFlowServiceSettings.add(serviceSettingInfo);
				}
			}
		}
		return dataFlowServiceSettings;
	}

	public Map<String, Object> listAvailableServiceInstances() {
		try {
			this.lock.lock();

			return listAvailableInstances();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public Set<String> listAvailableServiceNames() {
		try {
			this.lock.lock();

			return this.serviceBeansManager.listAvailableServiceNames();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Forwards the timing of a request to the per-instance counters held by the server monitor.
	 */
	public void incrementAccessCount(String instanceName, long processTime,
			long processingRequests) {
		this.serverMonitor.getInstanceAccessCounterContainer()
				.incrementAccessCount(instanceName, processTime,
						processingRequests);
	}

	public ServiceAccessMonitor[] getAllCounters() {
		return this.serverMonitor.getInstanceAccessCounterContainer()
				.getAllCounters();
	}

	/**
	 * In multi-worker mode the counter container first gets the names available at the moment of
	 * the call, so the load covers them.
	 */
	@Override
	public ServicesLoad getServicesLoad() {
		if (multiWorkerMode) {
			serverMonitor.getInstanceAccessCounterContainer().updateInstanceNames(listAvailableServiceNames());
		}
		return this.serverMonitor.getInstanceAccessCounterContainer()
				.getServicesLoad();
	}

	/**
	 * Returns a copy so callers can iterate while a config change swaps in a new map.
	 */
	public Map<String, ClusterServiceFilter> getAllClusterServiceFilter() {
		try {
			this.lock.lock();

			return new HashMap<String, ClusterServiceFilter>(
					this.clusterServiceFilters);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Returns true whichever branch runs; the list of names returned by disableServices is
	 * dropped.
	 */
	public boolean updateServiceStatus(Object caller, String name, boolean enable) {
		if (enable) {
			this.enableServices(name);
		} else {
			this.disableServices(name);
		}
		return true;
	}


	public void removeServices(String... instanceNames) {
		this.lock.lock();
		try {
			this.serviceBeansManager.removeServices(instanceNames);
		} finally {
			this.lock.unlock();
		}
	}

	public List<String> disableServices(String... names) {
		List<String> disabledServices = null;
		this.lock.lock();
		try {
			disabledServices = this.serviceBeansManager.disableServices(names);
		} finally {
			this.lock.unlock();
		}
		return disabledServices;
	}

	public void enableServices(String... serviceNames) {
		this.lock.lock();
		try {
			this.serviceBeansManager.enableServices(serviceNames);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Starts from a copy of the recorded instance infos. With a lazy decorator only instances that
	 * are already initialized are kept, and a null set of initialized names keeps none; otherwise
	 * the copy itself is used. Data flow instances and those of the distributed analysis server
	 * are then appended.
	 */
	public List<InstanceInfo> getAllServiceSetting() {
		List<InstanceInfo> instanceInfos = Lists.newArrayList();
		instanceInfos.addAll(instanceInfoManager.getInstanceInfos());
		List<InstanceInfo> result = Lists.newArrayList();
		if (serviceBeansManager instanceof LazySBMDecorator) {
			Set<String> initedServices = ((LazySBMDecorator) serviceBeansManager)
					.getAllInitedInstancesName();
			if (initedServices != null) {
				for (InstanceInfo info : instanceInfos) {
					if (initedServices.contains(info.name)) {
						result.add(info);
					}
				}
			}
		} else {
			result = instanceInfos;
		}
		if (dataFlowServiceServer != null) {
			result.addAll(dataFlowServiceServer.listInstanceInfos());
		}
		Object distributeAnalystServer = this.servletConfig.getServletContext()
				.getAttribute(PROCESSINGSERVER);
		if (distributeAnalystServer != null) {
			result.addAll(getContainerInstanceInfos(distributeAnalystServer));
		}

		return result;
	}

	/**
	 * Only a server that implements ServiceMetaInfoContainer contributes. Any other object, or a
	 * null list, yields an empty list.
	 */
	private List<InstanceInfo> getContainerInstanceInfos(Object distributeAnalystServer) {
		List<InstanceInfo> list = Lists.newArrayList();
		if(distributeAnalystServer instanceof ServiceMetaInfoContainer){
			List<InstanceInfo> serviceMetaInfoBeans = ((ServiceMetaInfoContainer) distributeAnalystServer).listInstanceInfos();
			if(serviceMetaInfoBeans != null){
                list.addAll(serviceMetaInfoBeans);
                return list;
            }
		}
		return list;
	}

	public Map<String, Object> getAllComponents() {
		try {
			this.lock.lock();

			return this.serviceBeansManager.getAllComponents();
		} finally {
			this.lock.unlock();
		}
	}

	public void updateGlobalProperties(Map<String, String> newMapping) {
		try {
			this.lock.lock();

			this.serviceBeansManager.updateGlobalProperties(newMapping);
		} finally {
			this.lock.unlock();
		}
	}

	public Map<String, Object> getAllProviders() {
		try {
			this.lock.lock();

			return this.serviceBeansManager.getAllProviders();
		} finally {
			this.lock.unlock();
		}
	}

	public WebappHostInfo getWebAppHostInfo() {
		return this.webappHostInfo;
	}

	public DataDeploy getDeploy() {
		return this.dataDeploy;
	}

	public InstanceAccessRecordManager getInstanceAccessRecordManager() {
		return this.serverMonitor.getInstanceAccessRecordManager();
	}

	protected ServerMonitor getServerMonitor() {
		return this.serverMonitor;
	}

	public ServicesContainer getServicesContainer() {
		return this.servicesContainer;
	}

	public void deployInstance(String serverId, String... instanceName) {
		this.dataDeploy.deployInstance(serverId, instanceName);
	}

	/**
	 * Null interface name strings are replaced by "" before the beans manager and the instance
	 * records see them; toComponentSettingInfo later relies on this when it splits them.
	 */
	public void updateComponentSetting(String name,
			ComponentSetting componentSetting) {
		if (componentSetting.disabledInterfaceNames == null) {
			componentSetting.disabledInterfaceNames = "";
		}
		if (componentSetting.interfaceNames == null) {
			componentSetting.interfaceNames = "";
		}
		lock.lock();
		try {
			serviceBeansManager.updateComponentSetting(name, componentSetting);
			// The false flag marks a single component rather than a set; the set methods pass
			// true.
			instanceInfoManager.updateInstanceRecordinfo(
					componentSetting.name, componentSetting.interfaceNames, false);
		} finally {
			this.lock.unlock();
		}
	}

	public void updateInterfaceSetting(String name,
			InterfaceSetting interfaceSetting) {
		lock.lock();
		try {
			this.serviceBeansManager
					.updateInterfaceSetting(name, interfaceSetting);
		} finally {
			this.lock.unlock();
		}

	}

	public void updateProviderSetting(String name,
			ProviderSetting newProviderSetting) throws InvalidConfigException {
		lock.lock();
		try {
			this.serviceBeansManager
					.updateProviderSetting(name, newProviderSetting);
		} finally {
			this.lock.unlock();
		}

	}

	public void updateProviderSettingSet(String name,
			ProviderSettingSet providerSettingSet) {
		lock.lock();
		try {
			this.serviceBeansManager.updateProviderSettingSet(name,
					providerSettingSet);
		} finally {
			this.lock.unlock();
		}
	}

	public void updateComponentSettingSet(String name,
			ComponentSettingSet componentSettingSet) {
		if (componentSettingSet.disabledInterfaceNames == null) {
			componentSettingSet.disabledInterfaceNames = "";
		}
		if (componentSettingSet.interfaceNames == null) {
			componentSettingSet.interfaceNames = "";
		}
		lock.lock();
		try {
			serviceBeansManager.updateComponentSettingSet(name,
					componentSettingSet);
			instanceInfoManager.updateInstanceRecordinfo(
					componentSettingSet.name, componentSettingSet.interfaceNames, true);
		} finally {
			this.lock.unlock();
		}
	}

	public void addProviderSettingSet(ProviderSettingSet settingSet) {
		lock.lock();
		try {
			serviceBeansManager.addProviderSettingSet(settingSet);
		} finally {
			this.lock.unlock();
		}
	}

	public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
		if (componentSettingSet.disabledInterfaceNames == null) {
			componentSettingSet.disabledInterfaceNames = "";
		}
		if (componentSettingSet.interfaceNames == null) {
			componentSettingSet.interfaceNames = "";
		}
		lock.lock();
		try {
			serviceBeansManager.addComponentSettingSet(componentSettingSet);
			instanceInfoManager.addInstanceRecordinfo(
					componentSettingSet.name, componentSettingSet.interfaceNames, true);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * The type is checked before the lock is taken, so an unknown class fails with
	 * IllegalArgumentException without touching the manager.
	 */
	public void addProviderSetting(ProviderSetting setting)
			throws InvalidConfigException {
		checkSettingClass(setting.type);

		lock.lock();
		try {
			serviceBeansManager.addProviderSetting(setting);
		} finally {
			this.lock.unlock();
		}

	}

	public void addComponentSetting(ComponentSetting componentSetting) {
		if (componentSetting.disabledInterfaceNames == null) {
			componentSetting.disabledInterfaceNames = "";
		}
		if (componentSetting.interfaceNames == null) {
			componentSetting.interfaceNames = "";
		}
		checkSettingClass(componentSetting.type);

		lock.lock();
		try {
			serviceBeansManager.addComponentSetting(componentSetting);
			instanceInfoManager.addInstanceRecordinfo(
					componentSetting.name, componentSetting.interfaceNames, false);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Maps a single component to a listing entry. Creation time, modification time and label come
	 * from the instance record keyed by the component name and its first interface name. For name
	 * "world" with interfaces "rest,wms" the key is "world/rest", and an empty interface list
	 * gives "world/". The returned array is read at indexes 0 to 2.
	 */
	private ServiceSettingInfo toComponentSettingInfo(
			ComponentSetting componentSetting) {
		ServiceSettingInfo serviceSetting = new ServiceSettingInfo();

		serviceSetting.isSet = false;
		serviceSetting.innerNames = null;
		serviceSetting.providerNames = componentSetting.providers;
		serviceSetting.name = componentSetting.name;
		serviceSetting.alias = componentSetting.alias;
		serviceSetting.type = componentSetting.type;
		serviceSetting.interfaceNames = componentSetting.interfaceNames;
        serviceSetting.enable = isComponentEnabled(componentSetting.name,
                componentSetting.interfaceNames, componentSetting.disabledInterfaceNames, componentSetting.initOnCreate);
		serviceSetting.initOnCreate = componentSetting.initOnCreate;
		String[] createAndModify = selectCreateAndModifyTime(serviceSetting.name + "/" + serviceSetting.interfaceNames.split(",")[0]);
		serviceSetting.isAuthorize = getAuthorize(serviceSetting.name, serviceSetting.interfaceNames);
		serviceSetting.createTime = createAndModify[0];
		serviceSetting.modifyTime = createAndModify[1];
		serviceSetting.label = createAndModify[2];
		return serviceSetting;
	}

	/**
	 * Walks the comma-separated interface names, building "component/interface" keys. Returns true
	 * at the first instance whose authorize type is anything but PUBLIC. Stops and returns false
	 * at the first key with no instance info, so later interfaces are not checked. For "rest,wms",
	 * a PUBLIC rest and a non-PUBLIC wms give true; a rest with no info gives false.
	 */
	public boolean getAuthorize(String componentSettingName, String componentSettingNames) {
		for (String name : componentSettingNames.split(",")) {
			String instanceName = componentSettingName + "/" + name;
			InstanceInfo info = instanceInfoManager.getInstanceInfo(instanceName);
			if (info == null) {
				break;
			}
			if (!info.authorizeSetting.type.equals(AuthorizeType.PUBLIC)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides the enable flag in two stages. With lazy initialization on and initOnCreate
	 * explicitly false, every interface name, converted by ChineseSpelling, must appear as
	 * "component/interface" among the available names. Otherwise, any non-blank disabled interface
	 * list means disabled. Component sets pass null for initOnCreate, so they always take the
	 * second test. Finally, every instance info whose component or component set name matches must
	 * have status "OK".
	 */
	private boolean isComponentEnabled(String componentSettingName,String interfaceNames,String disabledInterfaceNames,Boolean initOnCreate) {
		boolean enableLazyInitService = false;
		if (config.getServiceInstanceManager() != null) {
			enableLazyInitService = config.getServiceInstanceManager().enableLazyInitService;
		}
		if (enableLazyInitService && initOnCreate != null && !initOnCreate) {
			if (StringUtils.isNotBlank(interfaceNames)) {
				String[] interfaces = interfaceNames.split(",");
				// Requires servicesContainer to be a LazySBMDecorator whenever lazy initialization
				// is on; otherwise the cast throws ClassCastException.
				Set<String> availableServiceNames = ((LazySBMDecorator) servicesContainer).listAvailableServiceNames();
				for (String interfaceString : interfaces) {
					interfaceString = ChineseSpelling.getInstance().getSpelling(interfaceString);
					if (!availableServiceNames.contains(componentSettingName + "/" + interfaceString)) {
						return false;
					}
				}
			}
		} else {
			if (StringUtils.isNotBlank(disabledInterfaceNames)) {
				return false;
			}
		}
		// All instance infos are read again for each component, so listing N components scans the
		// full instance list N times.
		List<InstanceInfo> instanceInfos = getAllServiceSetting();
		List<InstanceInfo> infos = new ArrayList<>();
		for (InstanceInfo info : instanceInfos) {
			if (StringUtils.equals(info.componentName, componentSettingName) || StringUtils.equals(info.componentSetName, componentSettingName)) {
				infos.add(info);
			}
		}
		for (InstanceInfo info : infos) {
			if (!StringUtils.equals(info.status, "OK")) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Sets are reported with type "componentSet", their member names joined by commas as
	 * innerNames, and no provider names or timestamps.
	 */
	private ServiceSettingInfo toComponentSetInfo(
			ComponentSettingSet componentSetting) {
		ServiceSettingInfo serviceSetting = new ServiceSettingInfo();

		serviceSetting.isSet = true;
		serviceSetting.innerNames = joinSettingNames(componentSetting.settings);
		serviceSetting.providerNames = null;
		serviceSetting.name = componentSetting.name;
		serviceSetting.alias = componentSetting.alias;
		serviceSetting.type = "componentSet";
		serviceSetting.interfaceNames = componentSetting.interfaceNames;
		serviceSetting.enable = isComponentEnabled(componentSetting.name,
				componentSetting.interfaceNames,
				componentSetting.disabledInterfaceNames, null);
		return serviceSetting;
	}

	/**
	 * Members "a" and "b" join to "a,b"; an empty list gives "".
	 */
	private String joinSettingNames(List<ComponentSetting> componentSettings) {
		String[] names = new String[componentSettings.size()];

		for (int i = 0; i < componentSettings.size(); ++i) {
			names[i] = componentSettings.get(i).name;
		}

		return StringUtils.join(names, ',');
	}

	public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
		checkSettingClass(interfaceSetting.type);

		lock.lock();
		try {
			serviceBeansManager.addInterfaceSetting(interfaceSetting);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Rejects an empty class name and any class not listed in the meta info container's types;
	 * both failures throw IllegalArgumentException.
	 */
	private void checkSettingClass(String className) {
		if (StringUtils.isEmpty(className)) {
			throw new IllegalArgumentException("Class cannot be null.");
		}

		if (!this.metaInfoContainer.getTypes().contains(className)) {
			throw new IllegalArgumentException(StringUtils.join(new String[] {
					"Setting class '", className, "' not found int config." }));
		}
	}

	public void removeProviderSetting(String key) {
		lock.lock();
		try {
			serviceBeansManager.removeProviderSetting(key);
		} finally {
			this.lock.unlock();
		}

	}

	public void removeInterfaceSetting(String key) {
		lock.lock();
		try {
			serviceBeansManager.removeInterfaceSetting(key);
		} finally {
			this.lock.unlock();
		}
	}

	public void removeProviderSettingSet(String key) {
		lock.lock();
		try {
			serviceBeansManager.removeProviderSettingSet(key);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Removes the set from the manager, then its instance records with the set flag true, both
	 * under the lock.
	 */
	public void removeComponentSettingSet(String key) {
		lock.lock();
		try {
			serviceBeansManager.removeComponentSettingSet(key);
			instanceInfoManager.removeInstanceRecordinfo(key, true);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Returns the record array for a "component/interface" key; toComponentSettingInfo reads it as
	 * create time, modify time and label.
	 */
	public String[] selectCreateAndModifyTime(String name) {
		return instanceInfoManager.selectInstanceRecordinfo(name);
	}

	public ConcurrentHashMap<String, String[]> selectAll() {
		return instanceInfoManager.selectAll();
	}

	public void updateInstanceLabel(String instanceLabel, String componentSettingName,
									String componentSettingNames, Boolean type) {
		instanceInfoManager.updateInstanceLabel(instanceLabel, componentSettingName, componentSettingNames, type);
	}

	public void removeComponentSetting(String key) {
		lock.lock();
		try {
			// Removes the component, then its instance records with the set flag false.
			serviceBeansManager.removeComponentSetting(key);
			instanceInfoManager.removeInstanceRecordinfo(key, false);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Stops the services under the lock but leaves the monitors and managers undisposed, unlike
	 * stop().
	 */
	@Override
	public void destroyService() {
		try {
			this.lock.lock();

			logger.info(resourceManager.getMessage(Resource.DestroyService));

			stopServices();

		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Releases the deploy helpers, monitor, beans manager, reporters, proxy and relay managers and
	 * instance records, then deregisters the SQLite driver. The monitor, cluster reporter and
	 * segment managers are null-checked because they can be missing.
	 */
	public void dispose() {
		this.dataDeploy.dispose();
		this.repositoryConfigDeploy.dispose();
		if (serverMonitor != null) {
			serverMonitor.dispose();
		}
		serviceBeansManager.dispose();
		if (clusterReporterManager != null) {
			clusterReporterManager.dispose();
		}
		proxyNodeReporterManager.dispose();
		proxyNodeManager.dispose();
		instanceInfoManager.dispose();

		relayServiceManager.dispose();

		if (proxyNetworkSegmentManager != null) {
			proxyNetworkSegmentManager.dispose();
		}
		SQLiteUtil.deregisterDriver();
	}

    public Map<String, String> getGlobalProperties() {
        try {
            this.lock.lock();

            return this.serviceBeansManager.getGlobalProperties();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Works on a copy of the global properties and pushes the whole map back. Returns the previous
     * value, or null when the key was new.
     */
    public String setGlobalProperty(String key,String value) {
        try {
            this.lock.lock();

	        Map<String,String> properties= new HashMap<String, String>(this.serviceBeansManager.getGlobalProperties());
	        String old  = properties.put(key,value);
	        this.serviceBeansManager.updateGlobalProperties(properties);
	        return old;
        } finally {
            this.lock.unlock();
        }
    }

	/**
	 * Pushes an update only when at least one key was present, so removing unknown keys leaves the
	 * manager untouched.
	 */
	public void removeGlobalProperties(String... keys) {
		try {
			this.lock.lock();
			Map<String, String> properties = new HashMap<String, String>(this.serviceBeansManager.getGlobalProperties());
			boolean changed = false;
			for (String key : keys) {
				if (properties.containsKey(key)) {
					changed = true;
					properties.remove(key);
				}
			}
			if (changed) {
				this.serviceBeansManager.updateGlobalProperties(properties);
			}
		} finally {
			this.lock.unlock();
		}
	}

    public ClusterReporterManager getClusterReporterManager() {
        return this.clusterReporterManager;
    }

    @Override
    public ProxyNodeReporterManager getProxyNodeReporterManager() {
        return this.proxyNodeReporterManager;
    }

    public RelayServiceManager getRelayServiceManager() {
        return relayServiceManager;
    }

    @Override
    public ProxyNetworkSegmentManager getProxyNetworkSegmentManager() {
        return proxyNetworkSegmentManager;
    }

    public void updateEmailNotifierSetting(EmailNotifierSetting emailNotifier) {
        serverMonitor.updateEmailNotifierSetting(emailNotifier);
    }



	public void processingRequest(long uuid, long roundCost) {
		this.serverMonitor.getInstanceAccessCounterContainer()
				.processingRequest(uuid, roundCost);
	}

	/**
	 * Applies a whole config with no event list, so dataDeploy is not synchronized by this path.
	 */
	void applyConfig(Config config) {
		applyConfigWithEvents(config, null);
	}

	/**
	 * Applies an incoming config while the server runs. A non-empty event list goes to the beans
	 * configurator with the encryption token key; otherwise the whole config is applied. Then the
	 * cluster filters are rebuilt, the reporter settings of snapshot and config are sorted, the
	 * snapshot is diffed and replaced, host info and counter names are refreshed, and the proxy,
	 * relay, metadata and segment managers are updated.
	 */
	void applyConfigWithEvents(Config config, List<ServiceConfigEventLog> events) {
		try {
			this.lock.lock();

			if (!this.started) {
				return;
			}

            try {
				config.reload();
			} catch (InvalidConfigException ex) {
				// continue with the configuration as it is
			}

			// Changes driven by events are also sent to cluster members by dataDeploy further
			// down; a whole-config apply is not.
			if (events != null && events.size() != 0) {
				this.beansConfigurator.updateConfig(events, EncryptionManager.getInstance().getTokenKey());
			} else {
				this.beansConfigurator.updateConfig(config);
			}

			updateClusterServiceFilters(config);

			ReporterComparator comparator = new ReporterComparator();
			// Both lists are sorted in place with the same comparator, so ConfigUpdateUtil
			// receives the reporter settings in matching order.
			Collections.sort(this.configSnapshot.getRepoterSettings(), comparator);
			Collections.sort(config.getRepoterSettings(), comparator);

			new ConfigUpdateUtil(this.configSnapshot, config);

            clusterReporterManager.onClusterControllableSettingUpdated(config.getClusterControllableSetting());

			// The snapshot must be replaced only after the diff above; replacing it earlier would
			// make the comparison see no change.
			this.configSnapshot = config.copy();

			// The cluster UID and reporter host info are refreshed only when the config still has
			// a webapp host entry.
			if (initWebAppHostInfo()) {
				updateClusterHostInfo();
			}
            this.serverMonitor.getInstanceAccessCounterContainer()
                    .updateInstanceNames(this.serviceBeansManager
                            .listAvailableServiceNames());

			if (events != null && events.size() != 0) {
				this.dataDeploy.synchronizeConfig(config.copy(), listAvailableServiceNames());
			}
			executeReporters();
            // These three updates read this.config rather than the config parameter.
            this.proxyAliasesSetting = this.config.getProxyAliasesSetting();
            this.proxyNodeReporterManager.refreshProxyNodeReporter();
			this.relayServiceManager.refreshRelayServiceInfos(this.config.getRelayServiceSetting());

			if (this.serviceMetadataManager != null) {
				this.serviceMetadataManager.refresh();
			}
			if (proxyNetworkSegmentManager != null) {
				proxyNetworkSegmentManager.updateProxyNetworkSegmentConfig(this.config.getProxyNetworkSegmentConfig());
			}
        } finally {
			this.lock.unlock();
		}

	}

	/**
	 * Runs for writes made through the config writer. A reload failure is logged but the sync goes
	 * on: counter names are refreshed, a copy of the config is always sent to dataDeploy with the
	 * available names, and then the reporters run.
	 */
	void handleConfigChange(Config changedConfig) {
		this.lock.lock();
		try {
			if (!this.started) {
				return;
			}

			try {
				changedConfig.reload();
			} catch (InvalidConfigException ex) {
				LogUtil.logException(logger, ex);
			}

			this.serverMonitor.getInstanceAccessCounterContainer()
					.updateInstanceNames(this.serviceBeansManager
							.listAvailableServiceNames());
			this.dataDeploy.synchronizeConfig(changedConfig.copy(), listAvailableServiceNames());

			executeReporters();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Orders reporter settings by address followed by token, compared as one string; address "h"
	 * with token "t1" sorts as "ht1". A null field adds the text "null".
	 */
	private static class ReporterComparator implements
			Comparator<ReporterSetting> {

        @Override
        public int compare(ReporterSetting o1, ReporterSetting o2) {
            String str1 = o1.address + o1.token;
            String str2 = o2.address + o2.token;
            return str1.compareTo(str2);
        }
	}

	/**
	 * The order matters. Global switches from the properties are applied first, then host info and
	 * the reporter manager, workspace listeners, loading of beans from the config, filters and
	 * counter names; only then is started set and background monitoring begun.
	 */
	private void startServices() {
		if (started) {
			logger.info("Services has already started!");
			return;
		}

	    applyForceShutdownSeconds(config.getProperties());
		applyForceStop(config.getProperties());
		applyFileManagerWorkDir(config.getProperties());
		applyIgnoreServicePermission(config.getProperties());
		applyReturnSmGeometryField(config.getProperties());
		applyMaxFeatureWriteThreadCount(config.getProperties());
		applyWritePermitTimeout(config.getProperties());
		applyPoolSize(config.getProperties());
		applyCheckDatasourceInterval(config.getProperties());
		applyReleaseIdleDatasetInterval(config.getProperties());
		applyRefreshDatasourceSetting(config.getProperties());
		applyCheckServiceStorageInterval(config.getProperties());
		applyFileChooserReferBlacklist(config.getProperties());

		// Records whether a webapp host entry exists, which decides further down whether cluster
		// host info is published.
		boolean enableCluster = initWebAppHostInfo();
		if (this.getWebAppHostInfo() != null) {
			Tool.setLocalPort(String.valueOf(this.getWebAppHostInfo().port));
		}

		// A new reporter manager is made on each start because stopServices disposes the previous
		// one.
		this.clusterReporterManager = new DefaultClusterReporterManager(this);
		// Each call passes a new listener object to the static WorkspaceContainer.
		WorkspaceContainer
				.addWorkspaceUpdateListener(new AbstractWorkspaceUpdateListener() {

					public void workspaceUpdated() {
						ServerImpl.this.reportingInfoKeeper.workspaceUpdated();
					}
				});

		if (serviceBeansManager instanceof WorkspaceDisConnectedListener) {
			WorkspaceContainer
					.addWorkspaceDisConnectedListener((WorkspaceDisConnectedListener) serviceBeansManager);
		}

		if (serviceBeansManager instanceof DatasourceDisConnectListener) {
			WorkspaceContainer.addDatasourceDisConnectListener((DatasourceDisConnectListener)serviceBeansManager);
		}

		this.workspaceFileMonitor.addListener(new DataFileMonitor.Listener() {
			@Override
			public void workspaceFileChanged(String path) {
				ServerImpl.this.dataDeploy.updateWorkspace(path);
			}

		});

		this.beansConfigurator.loadConfig(this.config);

		updateClusterServiceFilters(this.config);

		this.serverMonitor.getInstanceAccessCounterContainer()
				.updateInstanceNames(this.serviceBeansManager
						.listAvailableServiceNames());

		if (enableCluster) {
			updateClusterHostInfo();
		}
		// Set after the beans are loaded but before the monitors start, so config handlers act
		// only on a loaded set of services.
		this.started = true;

		this.serverMonitor.start();
		ClusterSetting clusterSetting = this.config.getClusterSetting();
		// With no cluster setting, or no interval in it, 30 is passed to the workspace file
		// monitor.
		int interval = (clusterSetting != null && clusterSetting.dataSyncInterval != null) ?
				clusterSetting.dataSyncInterval : 30;

		// 根据配置通知集群同步数据
		Monitor monitor = MonitorFactory.getInstance();
		if (monitor != null) {
			monitor.addClusterMembersListener(new ClusterMembersChangeListener(
					this.dataDeploy, repositoryConfigDeploy));
		}

		this.workspaceFileMonitor.startMonitor(interval);
		if (clusterSetting != null) {
			DatasCollect.init(clusterSetting.includeFormats,
					clusterSetting.excludeFormats);
		}

		this.clusterReporterManager.onClusterControllableSettingUpdated(this.config.getClusterControllableSetting());
		this.proxyNodeReporterManager.refreshProxyNodeReporter();
		proxyNodeManager.startCheckProxyNode();
		if (this.serviceMetadataManager != null) {
			this.serviceMetadataManager.refresh();
		}
		// A failure to start data flow is logged and does not stop the rest of the server from
		// starting.
		if (dataFlowServiceServer != null) {
			try {
				dataFlowServiceServer.start();
			} catch (Exception e) {
				logger.warn("DataFlowServiceServer start error.", e);
			}
		}
	}

	/**
	 * Applied only when the property is non-blank; otherwise the container's current setting
	 * stays.
	 */
	private void applyRefreshDatasourceSetting(Map<String, String> properties) {
		String refreshStr = properties.get("refreshDatasource");
		if (StringUtils.isNoneBlank(refreshStr)) {
			WorkspaceContainer.enabledRefreshDatasource(
					Boolean.parseBoolean(refreshStr.trim()));
		}
	}

	/**
	 * The default is 10. A non-numeric value logs a warning and keeps 10, and an absent one logs
	 * the default; " 20 " is trimmed and sets 20.
	 */
	private void applyCheckServiceStorageInterval(Map<String, String> properties) {
		String intervalStr = properties.get("checkServiceStorageConnectionInterval");
		int interval=10;

		if(StringUtils.isNotBlank(intervalStr)){
			try {
				interval = Integer.parseInt(intervalStr.trim());
			}catch (NumberFormatException e){
				logger.warn(resourceManager.getMessage("InvalidCheckDataBaseConnectionInterval", intervalStr, interval));
			}
		}else {
			logger.info(resourceManager.getMessage(Resource.AbsentCheckDatasourceConnectionInterval, String.valueOf(interval)));
		}

		SQLConfigImpl.setCheckServiceStorageConnectionInterval(interval);
	}

	/**
	 * Same pattern as the service storage interval, with a default of 3.
	 */
	private void applyCheckDatasourceInterval(Map<String, String> properties) {
		String intervalStr = properties.get("checkDatasourceConnectionInterval");
		int interval=3;

		if(StringUtils.isNotBlank(intervalStr)){
			try {
				interval = Integer.parseInt(intervalStr.trim());
			}catch (NumberFormatException e){
				logger.warn(resourceManager.getMessage("InvalidCheckDatasourceConnectionInterval", intervalStr, interval));
			}
		}else {
			logger.info(resourceManager.getMessage(Resource.AbsentCheckDatasourceConnectionInterval, String.valueOf(interval)));
		}

		WorkspaceContainer.setCheckDatasourceConnectionInterval(interval);
	}

	/**
	 * A missing or invalid value sets 0 in both Tool and WorkspaceContainer; "15" sets 15 in both.
	 */
	private void applyReleaseIdleDatasetInterval(Map<String, String> properties) {
		String interval = properties.get("releaseIdleDatasetIntervalMinutes");
		int time = 0;
		if (StringUtils.isNotBlank(interval)) {
			try {
				time = Integer.parseInt(interval.trim());
			} catch (NumberFormatException e) {
				logger.warn("releaseIdleDatasetIntervalMinutes illegal");
			}
		}
		Tool.setReleaseIdleDatasetIntervalMinutes(time);
		WorkspaceContainer.setReleaseIdleDatasetIntervalMinutes(time);
	}

	/**
	 * Unlike the interval parsers, this value is not trimmed, so " 4" fails to parse and only logs
	 * a warning.
	 */
	private void applyMaxFeatureWriteThreadCount(Map<String, String> properties) {
		String maxFeatureWriteThreadCountStr = properties.get("maxFeatureWriteThreadCount");
		if (StringUtils.isNotBlank(maxFeatureWriteThreadCountStr)){
			try{
				Tool.setMaxFeatureWriteThreadCount(Integer.valueOf(maxFeatureWriteThreadCountStr));
			}catch (NumberFormatException e){
				logger.warn(resourceManager.getMessage("maxFeatureWriteThreadCount is blank"));
			}
		}else {
			logger.debug("maxFeatureWriteThreadCount is blank");
		}
	}

	private void applyFileChooserReferBlacklist(Map<String, String> properties){
		String fileChooserReferBlacklist = properties.get("fileChooserReferBlacklist");
		if (StringUtils.isNotBlank(fileChooserReferBlacklist)){
			try{
				Tool.setFileChooserReferBlacklist(fileChooserReferBlacklist);
			}catch (Exception e){
				logger.warn("fileChooserReferBlacklist illegal");
			}
		}else {
			logger.debug("fileChooserReferBlacklist is blank");
		}
	}

	/**
	 * Parsed untrimmed like the thread count; a bad value leaves the Tool setting unchanged.
	 */
	private void applyWritePermitTimeout(Map<String, String> properties){
		String writePermitTimeoutStr = properties.get("writePermitTimeout");
		if (StringUtils.isNotBlank(writePermitTimeoutStr)){
			try{
				Tool.setWritePermitTimeout(Integer.valueOf(writePermitTimeoutStr));
			}catch (NumberFormatException e){
				logger.warn(resourceManager.getMessage("writePermitTimeout is blank"));
			}
		}else {
			logger.debug("writePermitTimeout is blank");
		}
	}

	/**
	 * Parsed untrimmed; a blank or bad value leaves the current pool size unchanged.
	 */
	private void applyPoolSize(Map<String, String> properties){
		String poolSizeStr = properties.get("poolSize");
		if (StringUtils.isNotBlank(poolSizeStr)){
			try{
				Tool.setPoolSize(Integer.valueOf(poolSizeStr));
			}catch (NumberFormatException e){
				logger.warn(resourceManager.getMessage("poolSize is blank"));
			}
		}else {
			logger.debug("poolSize is blank");
		}
	}

	/**
	 * An absent or blank value resets the flag to false; Boolean.valueOf yields true only for
	 * "true", ignoring case.
	 */
	private void applyForceStop(Map<String, String> properties) {
		String forceStopStr = properties.get("forceStop");
		if (StringUtils.isNotBlank(forceStopStr)) {
			Tool.setForceStop(Boolean.valueOf(forceStopStr));
		} else {
			Tool.setForceStop(false);
		}
	}

	/**
	 * A blank value resets the data dir to null, so a removed property does not keep an old
	 * directory.
	 */
	private void applyFileManagerWorkDir(Map<String, String> properties) {
		String fileManagerWorkDir = properties.get("fileManagerWorkDir");
		if (StringUtils.isNotBlank(fileManagerWorkDir)) {
			Tool.setDataDir(fileManagerWorkDir);
		} else {
			Tool.setDataDir(null);
		}
	}

	/**
	 * "10" enables both exit runnables, with the main one waiting 10 seconds and the sub one 5;
	 * "1" gives the sub one 0 by integer division. "0", a negative value or a blank disables both.
	 * A non-numeric value throws NumberFormatException out of startServices.
	 */
	private void applyForceShutdownSeconds(Map<String, String> properties) {
		String forceShutdownSeconds = properties.get("forceShutdownSeconds");
		if (StringUtils.isNotBlank(forceShutdownSeconds)) {
			int secondsToExit = Integer.valueOf(forceShutdownSeconds);
			if (secondsToExit >= 1) {
				MainProcessExitRunnable.setEnabled(true);
				MainProcessExitRunnable.setWaitToExitSeconds(secondsToExit);
				SubProcessExitRunnable.setEnabled(true);
				SubProcessExitRunnable.setWaitToExitSeconds(secondsToExit / 2);
				return;
			}
		}
		SubProcessExitRunnable.setEnabled(false);
		MainProcessExitRunnable.setEnabled(false);
	}

	/**
	 * A blank value resets the flag to false; parseBoolean never throws, so any value other than
	 * "true" sets false.
	 */
	private void applyIgnoreServicePermission(Map<String, String> properties) {
		String ignoreServicePermission = properties.get("ignoreServicePermission");
		if (StringUtils.isNotBlank(ignoreServicePermission)) {
			try {
				Tool.setIgnoreServicePermission(Boolean.parseBoolean(ignoreServicePermission.trim()));
			}catch (Exception e){
				logger.warn("ignoreServicePermission illegal");
			}
		}else {
			Tool.setIgnoreServicePermission(false);
		}
	}

	/**
	 * Unlike ignoreServicePermission, a blank value leaves the current flag unchanged. The
	 * property key spells "Smgeometry" with a lowercase g.
	 */
	private void applyReturnSmGeometryField(Map<String, String> properties) {
		String returnSmGeometryField = properties.get("returnSmgeometryField");
		if (StringUtils.isNotBlank(returnSmGeometryField)) {
			try {
				Tool.setReturnSmGeometryField(Boolean.parseBoolean(returnSmGeometryField.trim()));
			} catch (Exception ex) {
				logger.debug("returnSmgeometryField illegal");
			}
		}
	}

    /**
     * Clears started first, so change handlers waiting on the lock return early once they get it.
     * The managers stay in place so startServices can run again, and a failure to stop data flow
     * is only logged.
     */
    private void stopServices() {
        this.started = false;
        this.serviceBeansManager.stop();
        WorkspaceContainer.dispose();
        this.exitGeotoolsResources();
        this.workspaceFileMonitor.dispose();
        if (clusterReporterManager != null) {
            clusterReporterManager.dispose();
        }
		instanceInfoManager.dispose();
		if (dataFlowServiceServer != null) {
			try {
				dataFlowServiceServer.stop();
			} catch (Exception e) {
				logger.warn("DataFlowServiceServer shutdown error.", e);
			}
		}
    }

	/**
	 * Builds the filters into a new map and swaps it in at the end, so readers of the old map are
	 * unaffected. Configured filters are keyed by their setting name; default filter types are
	 * keyed by their class name prefixed with the NUL character, which keeps them apart from
	 * configured names that do not start with it.
	 */
	private void updateClusterServiceFilters(Config config) {
		ClusterServiceConfig clusterServiceConfig = config
				.getClusterServiceConfig();
		List<ClusterServiceFilterSetting> filterSettings = clusterServiceConfig != null
				&& clusterServiceConfig.filterSettings != null ? clusterServiceConfig.filterSettings
				: new ArrayList<ClusterServiceFilterSetting>();

		Map<String, ClusterServiceFilter> filters = new HashMap<String, ClusterServiceFilter>();

		for (ClusterServiceFilterSetting setting : filterSettings) {
			registerClusterServiceFilter(setting.filterType, setting.name,
					filters);
		}

		for (ClusterServiceFilterTypeInfo filterTypeInfo : config
				.getDefaultClusterServiceFilterTypeInfos()) {
			registerClusterServiceFilter(
					filterTypeInfo.className,
					String.valueOf(Character.toChars(0))
							+ filterTypeInfo.className, filters);
		}

		this.clusterServiceFilters = filters;
	}

	/**
	 * Types that cannot be created, or that are not ClusterServiceFilter, are skipped without
	 * notice.
	 */
	private void registerClusterServiceFilter(String filterType, String name,
			Map<String, ClusterServiceFilter> filters) {
		Object filter = createClusterServiceFilter(filterType);

		if (filter instanceof ClusterServiceFilter) {
			filters.put(name, (ClusterServiceFilter) filter);
		}
	}

	/**
	 * Uses only a public no-arg constructor. A missing class, a missing constructor and exceptions
	 * thrown by the constructor, which arrive wrapped as InvocationTargetException, all yield
	 * null.
	 */
	private Object createClusterServiceFilter(String filterType) {
		try {
			Class<?> filterClass = Class.forName(filterType);
			Constructor<?> defaultConstructor = filterClass
					.getConstructor(new Class<?>[0]);

			defaultConstructor.setAccessible(true);

			return defaultConstructor.newInstance(new Object[0]);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}
	}

	private Map<String, Object> listAvailableInstances() {
		return this.serviceBeansManager.listAvailableServiceInstances();
	}

	/**
	 * The cluster UID is the local IP, an underscore and the port, for example the IP followed by
	 * "_8090". It requires webappHostInfo to be set, which both callers ensure by calling only
	 * after initWebAppHostInfo returns true.
	 */
	private void updateClusterHostInfo() {
		String local = Tool.getLocalHostIP();
		ClusterClientUtils.setUID(local + "_" + this.webappHostInfo.port);
		clusterReporterManager.onWebappHostInfoUpdated(this.webappHostInfo);
	}

	/**
	 * Takes the first WebappHostInfo in the config's host list. The port is the configured one, or
	 * 8090 if negative, unless the previously held object has a positive port; config -1 with a
	 * previous 9000 gives 9000. The config's own object then becomes webappHostInfo with that port
	 * written into it, and an empty scheme becomes "http". Returns false and changes nothing when
	 * no such entry exists.
	 */
	public boolean initWebAppHostInfo() {
		List<HostInfo> hostInfos = this.config.getHostInfos();

		if (hostInfos != null) {
			for (HostInfo hostInfo : hostInfos) {
				if (hostInfo instanceof WebappHostInfo) {
					int port = ((WebappHostInfo) hostInfo).port;
					if (port < 0) {
						// 取默认值
						port = 8090;
					}

					// 优先取 runtime 覆盖配置 的对象值
					if (webappHostInfo != null && webappHostInfo.port > 0) {
						port = webappHostInfo.port;
					}

					this.webappHostInfo = (WebappHostInfo) hostInfo;
					this.webappHostInfo.port = port;

					if (StringUtils.isEmpty(webappHostInfo.protocolScheme)) {
						webappHostInfo.protocolScheme = "http";
					}
					return true;
				}
			}
		}

		return false;
	}

	protected String getUriRoot(WebappHostInfo webappHostInfo) {
		if (webappHostInfo == null) {
			return null;
		}

		int port = webappHostInfo.port;
		if (port < 0) {
			port = 8090;
		}

		String protocolScheme = webappHostInfo.protocolScheme;
		if (StringUtils.isEmpty(protocolScheme)) {
			protocolScheme = "http";
		}

		String local = Tool.getLocalHostIP();
		ClusterClientUtils.setUID(local + "_" + port);
		String uriRoot = protocolScheme + "://" + local + ":" + port
				+ this.contextPath + webappHostInfo.uriBase;

		if (!uriRoot.endsWith("/")) {
			uriRoot = uriRoot + "/";
		}

		return uriRoot;
	}

	/**
	 * Shuts down the GeoTools background helpers on every stop of the services.
	 */
	private void exitGeotoolsResources() {
		DeferredAuthorityFactory.exit();
		WeakCollectionCleaner.DEFAULT.exit();
	}

	private void executeReporters() {
		// Before the services start (the administrator made at setup) there is no reporter manager yet.
		if (this.clusterReporterManager != null) {
			this.clusterReporterManager.executeClusterReporters();
		}
	}

	/**
	 * A null config or a missing multi-worker setting counts as off.
	 */
	private boolean isMultiWorkerEnabled(Config config) {
		return config != null && config.getMultiWorkerSetting() != null &&
				config.getMultiWorkerSetting().enabled;
	}

	/**
	 * Forwards the token to the reporting keeper so later reports carry it.
	 */
	public void updateServiceToken(String serviceToken) {
		this.reportingInfoKeeper.onServiceTokenUpdated(serviceToken);
	}

	public void setServerConfigurationListeners(ServerConfigurationListener value) {
		this.serviceBeansManager.setServerConfigurationListeners(value);
	}

	@Override
	public ServiceMetadataManager getServiceMetadataManager() {
		return this.serviceMetadataManager;
	}

	public void setServiceMetadataManager(ServiceMetadataManager serviceMetadataManager) {
		this.serviceMetadataManager = serviceMetadataManager;
	}

	public boolean isMultiWorkerMode() {
		return multiWorkerMode;
	}

	public WorkersInfoContainer getWorkersInfoContainer() {
		return workersInfoContainer;
	}

	public void setServicesConfigLoader(ServicesConfigLoader servicesConfigLoader) {
		this.servicesConfigLoader = servicesConfigLoader;
	}

	public DataFlowServiceServer getDataFlowServiceServer() {
		return dataFlowServiceServer;
	}

	public void setDataFlowServiceServer(DataFlowServiceServer dataFlowServiceServer) {
		this.dataFlowServiceServer = dataFlowServiceServer;
	}

	public InstanceInfoManager getInstanceInfoManager() {
		return instanceInfoManager;
	}
}
