/*
 * Boots, serves and shuts down the server inside a servlet webapp as one handler in a prioritized
 * chain. init runs a fixed startup sequence and then reports success or failure to the daemon
 * client. That sequence reads security keys from iserver-system.xml, starts services and the
 * repository, initializes higher-priority handlers, writes the server context and keys back to the
 * configuration, assembles and possibly starts the server, and finally initializes lower-priority
 * handlers. Each request is then wrapped so its URL carries the proxy host. The first request
 * records the real port and scheme, and an /_initServer path can start a server that was held back
 * at startup. Configuration file changes come back through InnerListener into update, and destroy
 * stops the pieces in roughly reverse order, closing the multi-worker Spring context last.
 */
package com.torrerio.server.host.webapp.handlers;

import com.alibaba.fastjson.parser.ParserConfig;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MasterConfigSharer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.RepositoryConfigSharer;
import com.torrerio.server.api.Server;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.MQClient;
import com.torrerio.server.common.MQClientFactory;
import com.torrerio.server.common.MQHandlerFactory;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.common.ServiceDistributorImpl;
import com.torrerio.server.common.ThreadDumper;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigAutoTypeCheckHandler;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DefaultServerConfigLoader;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.SaveConfigurationListener;
import com.torrerio.server.config.ScheduledBackupSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServerConfigLoader;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServiceInstanceManager;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.impl.CombinedConfigMonitor;
import com.torrerio.server.config.impl.ConfigBackupComponentImpl;
import com.torrerio.server.config.impl.ConfigFactory;
import com.torrerio.server.config.impl.KMLStyleReader;
import com.torrerio.server.config.impl.SQLConfigImpl;
import com.torrerio.server.config.impl.SystemConfigParser;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.Listener;
import com.torrerio.server.host.webapp.ProcessManager;
import com.torrerio.server.host.webapp.ScheduledBackupTaskManager;
import com.torrerio.server.host.webapp.ScheduledRestartTask;
import com.torrerio.server.host.webapp.ServerDaemonClient;
import com.torrerio.server.host.webapp.ServerDaemonUtil;
import com.torrerio.server.host.webapp.ServiceMetadataManagerFactory;
import com.torrerio.server.host.webapp.probes.DependencyDetectionImpl;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.DefaultServerConfigurationImpl;
import com.torrerio.server.impl.LazySBMDecorator;
import com.torrerio.server.impl.PerformanceStatistics;
import com.torrerio.server.impl.SampleServiceLangManager;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.ServicesConfigLoader;
import com.torrerio.server.impl.ServicesConfigLoaderFactory;
import com.torrerio.server.impl.nodemonitor.MonitorConfigListener;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.server.impl.repository.RepositoryManagerFactory;
import com.torrerio.server.master.LicenseTextSharerImpl;
import com.torrerio.server.master.MasterApplicationContextBuilder;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.server.master.SaveWorkerConfiguration;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.licenses.ClassicLicenseManager;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.licenses.EduLicenseManager;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.licenses.WebLicenseManager;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.protocols.kml.KMLStyleRegistry;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.providers.util.MapCacheFileMonitor;
import com.torrerio.services.repository.WorkerSettingClonable;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.repository.CacheException;
import com.torrerio.services.rest.repository.CacheManagerCreator;
import com.torrerio.services.rest.repository.HsqldbRepoProvider;
import com.torrerio.services.rest.repository.HsqldbRepoSetting;
import com.torrerio.services.rest.util.ModifyRequestURL;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.DisposeOnLicenseChange;
import com.torrerio.services.util.DriverManagerUtil;
import com.torrerio.services.util.LicenseRequirement;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.RestProviderCache;
import com.torrerio.services.util.RootSecretKeyManager;
import com.torrerio.services.util.SQLStrFilterUtils;
import com.torrerio.services.util.SecureRandomTool;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionScenario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.restlet.engine.Engine;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.AbstractXmlApplicationContext;

public class BasicHandler extends AbstractHandler {
    /**
     * Bean names looked up in the master Spring application context that assembleServerImpl builds
     * in multi-worker mode; BEAN_NAME_STARTUP is the Lifecycle bean started before any service
     * beans are fetched.
     */
    protected static final String BEAN_NAME_SERVICE_BEANS_MANAGER = "serviceBeansManager";
    protected static final String BEAN_NAME_SERVICE_CONTAINER = "servicesContainer";
    protected static final String BEAN_NAME_MULTIWORKER_MANAGER = "workerManager";
    protected static final String BEAN_NAME_PROXY_WORKERSPACE_INFO_GETTER = "proxyWorkspaceInfoGetter";
    protected static final String BEAN_NAME_STARTUP = "startup";
    protected static final String BEAN_NAME_REPOCONFIG_SHARER = "repositoryConfigSharer";
    /**
     * Global property whose value, with a trailing ":80" removed, replaces the host in every
     * request URL in wrap.
     */
    private static final String PROXY_HOST_KEY = "proxyHost";
    private static final String PORT_80_SUFFIX = ":80";
    private static final String DENIED_FILES_KEY = "deniedFiles";

    private static final ResourceManager RESOURCE_MANAGER = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static final LocLogger LOGGER = LogUtil.getLocLogger(BasicHandler.class, RESOURCE_MANAGER);

    /**
     * Cached host entry, filled lazily by handle, loadServer or update; updatePortAndScheme writes
     * the observed port and scheme into it and saves it through saveConfigDecorator.
     */
    private WebappHostInfo webappHostInfo = null;
    private String configPath;//The configuration file path.
    /**
     * Stays -1 until initialize reads the webapp host info; the first request then replaces it
     * with the request's local port if they differ.
     */
    private int port = -1;
    /**
     * Compared with the scheme of the first request; a mismatch triggers an update and a saved
     * host info change.
     */
    private String protocol = "http";
    private String proxyHost = null;
    /**
     * loadServer replaces this map with one that is also handed to InnerListener, so the port and
     * protocol entries added later by updatePortAndScheme are seen by file-triggered updates too.
     */
    private Map<String, Object> contextAttributes = new HashMap<>();
    /**
     * Computed once from the configuration on the first request after configPath is known, then
     * reused for every request attribute.
     */
    private String uriBase = null;
    private ServerDaemonClient daemonClient;
    private ScheduledRestartTask scheduledRestartTask;
    private FilterConfig filterConfig = null;
    private ServletContext servletContext;
    private Config serverConfig;
    private ConfigWriter configWriter;
    private ServerConfigLoader serverConfigLoader;
    private ServerConfiguration serverConfiguration;
    private SaveConfigDecorator saveConfigDecorator;
    private MonitorManager monitorManager;
    /**
     * False only when the system property isEnvCheckOK is exactly "false"; loadServer will then
     * not start the server at init time.
     */
    private boolean envCheckOk = true;
    /**
     * Together with lock, a double-checked flag so only one request runs the port and scheme
     * update; it is set before the update work itself, so concurrent requests skip it immediately.
     */
    private boolean portInitialized = false;
    private final Object lock = new Object();
    private AbstractXmlApplicationContext applicationContext;
    private BeanFactory beanFactory;
    /**
     * Set by startServer and cleared when the cloud license becomes invalid; while false, an
     * /_initServer request starts the server again.
     */
    private boolean serverStarted;
    private MasterApplicationContextBuilderFactory applicationContextBuilderFactory = new MasterApplicationContextBuilderFactory();
    private RepositoryManager repositoryManager;
    private RepositoryManagerFactory repositoryManagerFactory = new RepositoryManagerFactory();
    private ThreadDumper threadDumper;
    private MQClient mqClient;
    private MetaInfoContainer metaInfoContainer;
    private ConfigMonitor configMonitor;


    public BasicHandler(List<AbstractHandler> handlerList) {
        super(handlerList);
    }

    public BasicHandler() {
        super();
    }

    protected ServerConfiguration getServerConfiguration() {
        return this.serverConfiguration;
    }

    @Override
    public void init(final FilterConfig filterConfig) {
        boolean isInitSuccessful = false;

        try {
            initialize(filterConfig);
            isInitSuccessful = true;
        } finally {
            // Report the result of the initialization to the daemon.
            if (daemonClient != null) {
                if (isInitSuccessful) {
                    daemonClient.initSuccess();
                } else {
                    daemonClient.initFailed();
                }
            }
        }
    }

    @Override
    public void update(Map props) {
        Config config = getServer().getConfig();
        // Nothing can be refreshed while the server has no configuration.
        if (config == null) {
            return;
        }

        try {
            // A reload failure is only logged so the loader, filter and handler steps below still
            // run.
            config.reload();
        } catch (InvalidConfigException e) {
            LOGGER.warn(e.getMessage());
        }
        serverConfigLoader.update(config);
        applyQueryFilterConfig();
        // refurbish and the host info refresh share one try block, so an error in refurbish leaves
        // the previous webappHostInfo in place.
        try {
            config.refurbish();
            webappHostInfo = getWebAppHostInfo();
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }

        if (this.monitorManager != null) {
            this.monitorManager.updateMonitorRecordDSCPInfo(config.getMonitorRecordDSCPInfo());
        }

        getHandlers().update(props);
        // Touched only when the key exists; Boolean.valueOf yields false for anything but "true"
        // in any case, so "yes" disables the SQL filter.
        if (config.getProperties().containsKey("enableSQLFilter")) {
            Tool.setEnableSQLFilter(Boolean.valueOf(config.getProperties().get("enableSQLFilter")));
        }
    }

    @Override
    public void destroy() {
        try {
            // Only a true restarting state is copied; otherwise ProcessManager keeps whatever it
            // had.
            if (scheduledRestartTask != null && scheduledRestartTask.isRestarting()) {
                ProcessManager.setRestarting(scheduledRestartTask.isRestarting());
            }
            // Both exit runnables run on their own threads, concurrently with the rest of this
            // method.
            Thread exitSubProcess = new Thread(new SubProcessExitRunnable(), "exitSubProcessThread");
            exitSubProcess.start();

            Thread exitProcess = new Thread(new MainProcessExitRunnable(), "exitMainProcessThread");
            exitProcess.start();

            this.destroyDaemonClient();
            this.stopConfigMonitor();
            getHandlers().destroy();
            Server server = getServer();
            if (null != server) {
                ServiceMetadataManager serviceMetadataManager = server.getServiceMetadataManager();
                if (null != serviceMetadataManager) {
                    serviceMetadataManager.dispose();
                }

                server.stop();
            }

            if (this.monitorManager != null) {
                this.monitorManager.dispose();
            }

            if (this.saveConfigDecorator != null) {
                this.saveConfigDecorator.dispose();
            }

            // After this, startServer finds no current server and does nothing.
            ServerContainer.setCurrent(null);

            this.destroyMapCacheFileMonitor();
            this.destroyEhcacheManager();
            this.destroyTileSourceContainer();
            this.destroyClearTempDirTask();
            this.stopThreadDumper();

            ScheduledTaskManager.getInstance().destory();
            LicenseChecker.dispose();
            if (CloudLicenseManager.getInstance() != null) {
                CloudLicenseManager.getInstance().destroy();
            }
            deregisterDriver();
            // Only the SQL-backed configuration gets a dispose call; other Config types need no
            // extra step here.
            if (serverConfig instanceof SQLConfigImpl) {
                ((SQLConfigImpl) serverConfig).dispose();
            }
        } finally {
            if (applicationContext != null) {
                applicationContext.destroy();
            }
        }
    }

    private void deregisterDriver() {
        try {
            // A deregistration error is logged at debug level only, so shutdown continues.
            DriverManagerUtil.deregisterMariadbDriver();
        } catch (SQLException e) {
            LOGGER.debug("deregister org.mariadb.jdbc.Driver failed", e);
        }
    }

    void stopThreadDumper() {
        if (threadDumper != null) {
            threadDumper.stop();
            // Nulling the field makes a second call a no-op.
            threadDumper = null;
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String serverName = "iserver.servername";
        if (!request.getServerName().equals(System.getProperty(serverName))) {
            System.setProperty(serverName, request.getServerName());
        }
        String pathInfo = getPathInfo(request);
        if (pathInfo.startsWith("/help/") || pathInfo.equalsIgnoreCase("/help")) {
            return;
        } else if (pathInfo.startsWith("/_initServer/") || pathInfo.equalsIgnoreCase("/_initServer")) {
            // The server is already running, so the request is just marked finished.
            if (serverStarted) {
                setHandleFinished(request);
                return;
            }

            // A null filterConfig means init never ran, so the request falls through without
            // starting anything.
            if (filterConfig != null) {
                // Initialize the handlers with a higher priority than this one before starting the server
                Handlers handlers = getHandlers();
                List<AbstractHandler> higherPriorityHandlers = handlers.getHigherPriorityHandlers(getPriority());
                for (AbstractHandler h : higherPriorityHandlers) {
                    h.init(filterConfig);
                }
                this.startServer();
                // Handlers tied to licenses are recycled after the start so they are set up
                // against the running server and the current license.
                this.destroyLowerPriorityHandlers();
                // An empty map still makes update re-read the configuration and notify every
                // handler.
                this.update(Maps.newHashMap());
                setHandleFinished(request);
                return;
            }
        }

        if (this.webappHostInfo == null) {
            this.webappHostInfo = getWebAppHostInfo();
        }
    }

    /**
     * Only lower-priority handlers annotated with LicenseRequirement or DisposeOnLicenseChange are
     * recycled. A destroy failure is logged and the handler is still passed on. initHandlers then
     * skips any whose listed license types are all disallowed, so such a handler stays destroyed.
     */
    private void destroyLowerPriorityHandlers() {
        List<AbstractHandler> lowerPriorityHandlers = getHandlers().getLowerPriorityHandlers(getPriority());
        List<AbstractHandler> handlers = new ArrayList<>();
        for (AbstractHandler handler : lowerPriorityHandlers) {
            if (hasLicenseRequirement(handler) || hasDisposeOnLicenseChange(handler)) {
                handlers.add(handler);
                try {
                    handler.destroy();
                } catch (Exception e) {
                    LOGGER.info("destroy handler failed.", e);
                }
            }
        }
        this.initHandlers(handlers, filterConfig);
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Wrapped first so the port logic and every later handler see the proxy host in
        // getRequestURL.
        request = wrap(request);
        // configPath is set in initialize, so until init has run no port, scheme or uriBase
        // handling takes place.
        if (this.configPath != null) {
            updatePortAndScheme(request);
            // If the configured uriBase is null, getUriBase keeps returning null and is called
            // again on every request.
            if (this.uriBase == null) {
                this.uriBase = getUriBase();
            }

            request.setAttribute("uriBase", this.uriBase);
            request.setAttribute("com.torrerio.server.host.webapp.baseuri", this.uriBase);
        }

        super.process(request, response);
    }

    /**
     * Replaces the factory used by initRepositoryManager, so it has effect only when set before
     * init.
     */
    protected void setRepositoryManagerFactory(RepositoryManagerFactory repositoryManagerFactory) {
        this.repositoryManagerFactory = repositoryManagerFactory;
    }

    protected void setRepositoryManager(RepositoryManager repositoryManager) {
        this.repositoryManager = repositoryManager;
    }

    protected void setServerConfig(Config serverConfig) {
        this.serverConfig = serverConfig;
    }

    protected void setApplicationContextBuilderFactory(MasterApplicationContextBuilderFactory applicationContextBuilderFactory) {
        this.applicationContextBuilderFactory = applicationContextBuilderFactory;
    }

    /**
     * A private copy is kept because assembleServerImpl registers worker containers and the
     * workspace getter in this factory.
     */
    @Override
    protected void setBeanFactory(BeanFactory handlerFactory) {
        super.setBeanFactory(handlerFactory);
        this.beanFactory = handlerFactory;
    }

    /**
     * Builds the ServerImpl and decides whether to start it now. It then wires the configuration
     * layer: a ServerConfiguration with restart manager and metadata listener, a config monitor,
     * the SaveConfigDecorator published in the servlet context, and the MonitorManager. The
     * returned DefaultServerConfigLoader is loaded by initialize only after lower-priority
     * handlers are set up.
     */
    protected ServerConfigLoader loadServer(FilterConfig filterConfig, Config serverConfig, ConfigWriter configWriter) {
        ServerImpl server = this.assembleServerImpl(getServletConfig(filterConfig));

        // The server starts here only when the environment check passed, license modules are set
        // or the cluster is controllable, and the license is valid; otherwise only its host info
        // is prepared and /_initServer can start it later.
        if (this.envCheckOk && this.hasLicenseModules() && LicenseChecker.isLicenseValid()) {
            startServer();
        } else {
            server.initWebAppHostInfo();
        }
        // This local map replaces the field, and the same instance goes to the config monitor's
        // listener below.
        Map<String, Object> contextAttributes = new HashMap<>();
        contextAttributes.put("com.torrerio.server.host.webapp.server", server);
        contextAttributes.put("contextPath", filterConfig.getServletContext().getContextPath());
        contextAttributes.put("com.torrerio.server.host.webapp.baseuri", filterConfig.getServletContext().getAttribute("com.torrerio.server.host.webapp.baseuri"));

        this.contextAttributes = contextAttributes;

        this.ensureRealspaceCacheKey(serverConfig);
        applyToolSettings(serverConfig);
        this.serverConfiguration = createServerConfiguration(server);
        // The restart manager is both attached and registered as a listener, so it is reachable
        // from the configuration and notified of its changes.
        ServerRestartManagerImpl iserverRestartManager = new ServerRestartManagerImpl(this);
        serverConfiguration.setServerRestartManager(iserverRestartManager);
        serverConfiguration.addListener(iserverRestartManager);
        ServiceMetadataManager serviceMetadataManager = ServiceMetadataManagerFactory.getInstance();
        if (serviceMetadataManager != null) {
            serviceMetadataManager.init(server);
            this.serverConfiguration.addListener(serviceMetadataManager);
            server.setServiceMetadataManager(serviceMetadataManager);
        }
        // The monitor is created but not started; initialize starts it once loading has finished.
        this.configMonitor = newServerConfigMonitor(this.configPath, serverConfig, contextAttributes);

        saveConfigDecorator = new SaveConfigDecorator(
                this.serverConfiguration, configMonitor, newConfigAvilableChecker(serverConfig));

        // Other components fetch the configuration from the servlet context, so they get the
        // decorator rather than the bare ServerConfiguration.
        filterConfig.getServletContext().setAttribute("com.torrerio.server.ServerConfiguration", saveConfigDecorator);
        SaveMonitorConfigListener saveMonitorConfigListener = new SaveMonitorConfigListener(this.configMonitor, serverConfig.getWriter());
        monitorManager = new MonitorManager(serverConfig);
        filterConfig.getServletContext().setAttribute("com.torrerio.server.impl.monitor.MonitorManager", monitorManager);
        // Monitor setting changes are saved through the config writer and also fed back to the
        // MonitorManager itself.
        monitorManager.addMonitorManagerListener(saveMonitorConfigListener);
        monitorManager.addMonitorManagerListener(new MonitorConfigListener(this.monitorManager));

        if (ProductTypeUtil.isPortal()) {
            monitorManager.getMonitorAlarmManager().start();
        }

        setServer(server);
        // Startup time in epoch milliseconds, taken after the server has been set on this handler.
        System.setProperty("iserver.startuptime", String.valueOf(System.currentTimeMillis()));

        ClearTempDirTask.clearFileTimed(server.getConfig());

        if (null == this.webappHostInfo) {
            this.webappHostInfo = getWebAppHostInfo();
        }

        Map<String, String> globalProperties = serverConfig.getProperties();
        if (globalProperties != null) {
            String proxyHost = globalProperties.get(PROXY_HOST_KEY);
            if (!StringUtils.isEmpty(proxyHost)) {
                // A trailing default port is dropped: "myhost:80" becomes "myhost", while
                // "myhost:8080" is kept as is.
                this.proxyHost = proxyHost.endsWith(PORT_80_SUFFIX) ? proxyHost.substring(0, proxyHost.lastIndexOf(PORT_80_SUFFIX)) : proxyHost;
            }
        }

        this.scheduledRestartTask = new ScheduledRestartTask();
        filterConfig.getServletContext().setAttribute("com.torrerio.server.host.webapp.server", server);
        ServerConfigLoader configLoader = new DefaultServerConfigLoader(this.serverConfiguration);
        // This listener captures mqClient, which is why initialize calls initMQClient before
        // loadServer; a failed MQ setup hands it null.
        saveConfigDecorator.setSaveConfigurationListener(new SaveConfigurationListener(serverConfig.getWriter(), mqClient));

        MQHandlerFactory.setConfig(serverConfig);
        MQHandlerFactory.setConfiguration(this.serverConfiguration);
        return configLoader;
    }

    /**
     * Copies two global properties into Tool statics. parseBoolean never throws and gives false
     * for a missing key. A non-numeric maxDataImportThreadCount throws NumberFormatException,
     * which is logged, and Tool keeps its previous value; a missing one gives 10.
     */
    private void applyToolSettings(Config serverConfig) {
        if (null == serverConfig.getProperties()) {
            return;
        }
        Map<String, String> properties = serverConfig.getProperties();
        try {
            Tool.isCalcAreaLength = Boolean.parseBoolean(properties.get("isCalcAreaLength"));
        } catch (Exception e) {
            LOGGER.debug("ill isCalcAreaLength!");
        }
        try {
            Tool.maxDataImportThreadCount = Integer.parseInt(properties.getOrDefault("maxDataImportThreadCount", "10"));
        } catch (Exception e) {
            LOGGER.debug("ill maxDataImportThreadCount!");
        }
    }

    /**
     * The checker handed to SaveConfigDecorator reports the live connection state for an
     * SQL-backed configuration and true for any other kind.
     */
    protected SaveConfigDecorator.ConfigConnectedChecker newConfigAvilableChecker(final Config serverConfig) {
        SaveConfigDecorator.ConfigConnectedChecker checker = null;
        if (serverConfig instanceof SQLConfigImpl) {
            checker = () -> (((SQLConfigImpl) serverConfig).isConnected());
        } else {
            checker = () -> true;
        }
        return checker;
    }

    /**
     * True when any one of the four listed license types is allowed; assembleServerImpl enables
     * multi-worker mode only then.
     */
    private boolean isAnyLicenseAllowed() {
        LicenseType[] licenses = {LicenseType.STANDARD, LicenseType.PROFESSIONAL, LicenseType.ENTERPRISE, LicenseType.ULTRA_16CORES};
        for (LicenseType licenseType : licenses) {
            if (LicenseChecker.isAllowed(licenseType)) {
                return true;
            }
        }
        return false;
    }

    protected ServerImpl assembleServerImpl(ServletConfig servletConfig, boolean isInitServer) {
        ServiceBeansManager serviceBeansManager = null;
        ServicesContainer servicesContainer = null;
        WorkersInfoContainer workersInfoContainer = null;
        ProxyWorkspaceInfoGetter workspaceInfoGetter = null;
        ServicesConfigLoader servicesConfigLoader = null;
        if (isAnyLicenseAllowed() && this.isMultiWorkerEnabled(this.serverConfig.getMultiWorkerSetting())) {
            MultiInstanceWorkspaceTool.setMultiworkersEnabled(true);
            ServiceInstanceManager serviceInstanceManager = this.serverConfig.getServiceInstanceManager();
            // Lazy service init switches both the bean XML to masterbeans_lazyInit.xml and the
            // beans fetched below to "lazySBMDecorator", which then serves as manager and
            // container at once.
            boolean enableLazyInitService = (serviceInstanceManager != null && serviceInstanceManager.enableLazyInitService);
            // Both bean locations can be overridden through system properties; the defaults point
            // at classpath resources.
            String masterBeans = System.getProperty("com.torrerio.server.masterbeans", "classpath:com/torrerio/server/master/" + (enableLazyInitService ? "masterbeans_lazyInit.xml" : "masterbeans.xml"));
            String workerParams = System.getProperty("workerparams", "classpath:com/torrerio/server/master/masterbeans_workerparams.xml");

            MasterApplicationContextBuilder builder = newMasterApplicationContextBuilder();

            MultiWorkerSetting workerSetting = this.getMultiWorkerSettingOrDefault(this.serverConfig);
            // The recycle default is set on the setting object passed to the builder, so the
            // master context sees an AutoRecycleWorkers instance.
            if (workerSetting.workerRecycle == null) {
                workerSetting.workerRecycle = new AutoRecycleWorkers();
            }
            // getMultiWorkerSetting() is non-null here because isMultiWorkerEnabled has already
            // checked it.
            this.applicationContext = builder.communicationPort(serverConfig.getMultiWorkerSetting().communicationPort)
                    .workerIP(workerSetting.workerIP).masterBeanLocation(masterBeans)
                    .workerParamsBeanLocation(workerParams)
                    .originalMultiWorkerSetting(workerSetting)
                    .iserverConfigPath(getConfigPath())
                    .build();

            // refresh must happen before any getBean call; the builder is disposed once the
            // context exists.
            this.applicationContext.refresh();
            builder.dispose();

            // repositoryManager must already exist: initServices creates it before loadServer
            // calls this method.
            shareRepositoryConfig(this.repositoryManager.config());
            shareMasterConfig(this.serverConfig);
            Lifecycle bean = applicationContext.getBean(BEAN_NAME_STARTUP, Lifecycle.class);
            bean.start();

            serviceBeansManager = this.applicationContext.getBean(enableLazyInitService ? "lazySBMDecorator" : BEAN_NAME_SERVICE_BEANS_MANAGER, ServiceBeansManager.class);
            if (serviceBeansManager instanceof LazySBMDecorator) {
                ((LazySBMDecorator) serviceBeansManager).setServiceInstanceManager(serviceInstanceManager);
            }
            servicesConfigLoader = new ServicesConfigLoaderFactory(serviceBeansManager).createInstance(enableLazyInitService);
            servicesContainer = this.applicationContext.getBean(enableLazyInitService ? "lazySBMDecorator" : BEAN_NAME_SERVICE_CONTAINER, ServicesContainer.class);
            workersInfoContainer = this.applicationContext.getBean(BEAN_NAME_MULTIWORKER_MANAGER, WorkersInfoContainer.class);
            workspaceInfoGetter = this.applicationContext.getBean(BEAN_NAME_PROXY_WORKERSPACE_INFO_GETTER, ProxyWorkspaceInfoGetter.class);
            ServiceDistributorImpl serviceDistributor = this.applicationContext.getBean("serviceDistributor", ServiceDistributorImpl.class);

            LicenseTextSharerImpl licenseKeySupplier = this.applicationContext.getBean("licenseTextSharer", LicenseTextSharerImpl.class);

            // Registration failures are logged and do not stop the server from being assembled.
            try {
                if (CloudLicenseManager.getInstance() != null) {
                    CloudLicenseManager.getInstance().addCloudLicenseChangeListener(licenseKeySupplier);
                }
                if (WebLicenseManager.getInstance() != null) {
                    WebLicenseManager.getInstance().addWebLicenseChangeListener(licenseKeySupplier);
                }
                if (EduLicenseManager.getInstance() != null) {
                    EduLicenseManager.getInstance().addEduLicenseChangeListener(licenseKeySupplier);
                }
            } catch (Exception e) {
                LOGGER.warn("execption: " + e.getMessage());
                LOGGER.debug("execption: " + e.getMessage(), e);
            }

            serviceDistributor.createHttpServicePicker();

            // Both are registered under their interface class names so handlers can look them up
            // by type.
            beanFactory.registry(WorkersInfoContainer.class.getName(), workersInfoContainer);
            beanFactory.registry(WorkspaceInfoGetter.class.getName(), workspaceInfoGetter);

        } else {
            MultiInstanceWorkspaceTool.setMultiworkersEnabled(false);
            // The configuration is added as a listener of the server config, so later worker
            // setting changes reach it.
            MultiWorkerConfiguration multiWorkerConfiguration = this.createWorkerConfiguration(this.serverConfig.getMultiWorkerSetting(), this.configWriter);
            // The MultiWorkerConfiguration is registered in any case so that it can always be injected.
            workspaceInfoGetter = new ProxyWorkspaceInfoGetter(null);
            this.serverConfig.addListener(multiWorkerConfiguration);
            // No service beans manager exists in this mode, so the loader is created from null
            // with the lazy variant.
            servicesConfigLoader = new ServicesConfigLoaderFactory(serviceBeansManager).createInstance(true);

            beanFactory.registry(WorkersInfoContainer.class.getName(), createEmptyWorkersInfoContainer());
            beanFactory.registry(MultiWorkerConfiguration.class.getName(), multiWorkerConfiguration);
            beanFactory.registry(WorkspaceInfoGetter.class.getName(), workspaceInfoGetter);
        }

        MultiInstanceWorkspaceTool.setWorkspaceInfoTool(workspaceInfoGetter);

        ServerImpl server = this.newServerImpl();
        server.setMetaInfoContainer(metaInfoContainer);
        server.setWorkspaceInfoTool((WorkspaceInfoGetter) this.getInnerBean(ProxyWorkspaceInfoGetter.class));
        server.setServicesConfigLoader(servicesConfigLoader);
        server.setConfig(this.serverConfig)
                .setServiceBeansManager(serviceBeansManager)
                .setServicesContainer(servicesContainer)
                .setServletConfig(servletConfig)
                .setWorkersInfoContainer(workersInfoContainer);

        // The one-argument overload passes true, so only callers that want an uninitialized server
        // pass false.
        if (isInitServer) {
            server.init();
        }

        ServerContainer.setCurrent(server);

        return server;
    }

    protected ServerImpl assembleServerImpl(ServletConfig servletConfig) {
        return this.assembleServerImpl(servletConfig, true);
    }

    private boolean hasLicenseModules() {
        // A cluster-controllable setup counts as having license modules without asking
        // ClassicLicenseManager.
        if (this.isClusterControllable()) {
            return true;
        }
        return ClassicLicenseManager.isEnablemodulesSeted();
    }

    protected MasterApplicationContextBuilder newMasterApplicationContextBuilder() {
        return applicationContextBuilderFactory.newInstance();
    }

    protected ServerImpl newServerImpl() {
        return new ServerImpl();
    }


    /**
     * A WorkerSettingClonable setting is replaced on the passed RepositoryConfig object itself by
     * its worker form before sharing, so the caller's object changes too. A null repoConfig is
     * passed on as null.
     */
    private void shareRepositoryConfig(RepositoryConfig repoConfig) {
        if (repoConfig != null && repoConfig.setting instanceof WorkerSettingClonable) {
            repoConfig.setting = ((WorkerSettingClonable) repoConfig.setting).cloneForWorkerSetting();
        }

        RepositoryConfigSharer repositoryConfigSharer = this.applicationContext.getBean(BEAN_NAME_REPOCONFIG_SHARER, RepositoryConfigSharer.class);

        repositoryConfigSharer.setRepositoryConfig(repoConfig);
    }

    private void shareMasterConfig(Config serverConfig) {
        MasterConfigSharer bean = this.applicationContext.getBean("masterConfigSharer", MasterConfigSharer.class);
        // A null bean skips sharing.
        if (bean != null) {
            bean.setConfig(serverConfig);
        }
    }

    /**
     * Workers in multi-worker mode need a repository they can share, so when the configured one is
     * missing or not shareable a default HSQLDB setting with startServer(true) is used instead.
     * The manager is started and published in the servlet context before it is returned.
     */
    protected RepositoryManager initRepositoryManager(Config serverConfig, ConfigWriter configWriter,
                                                      ServletContext servletContext) {
        RepositoryConfig repoConfig = serverConfig.getRepositoryConfig();
        if (this.isMultiWorkerEnabled(serverConfig.getMultiWorkerSetting()) && !this.hasShareableRepository(repoConfig)) {
            repoConfig = new RepositoryConfig().setting(HsqldbRepoSetting.defaultSetting().startServer(true)).impl(HsqldbRepoProvider.class);
        }

        this.repositoryManager = this.repositoryManagerFactory.newInstance(repoConfig, configWriter);

        this.repositoryManager.start();
        servletContext.setAttribute("com.torrerio.server.config.RepositoryManager", this.repositoryManager);

        return this.repositoryManager;
    }

    private boolean hasShareableRepository(RepositoryConfig repoConfig) {
        // A missing config or setting counts as not shareable.
        return repoConfig != null && repoConfig.setting != null ? repoConfig.setting.shareable() : false;
    }

    /**
     * Returns a new empty instance on each call.
     */
    private WorkersInfoContainer createEmptyWorkersInfoContainer() {
        return new WorkersInfoContainer() {
            @Override
            public List<WorkerInfo> getWorkers() {
                return new ArrayList<>();
            }

            public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> filter) {
                return new ArrayList<>();
            }

            // Worker start parameters are ignored because no workers exist in single-process mode.
            public void setWorkerStartParams(CheckedWorkerStartParam[] params) {

            }
        };
    }

    // Replaces the host of the request URL with the proxy host, or with the "ProxyHost" or "Host" header
    protected HttpServletRequest wrap(HttpServletRequest request) {
        String proxyHostName;

        // Precedence: configured proxyHost, then the ProxyHost header, then the Host header; with
        // none of them the request is returned unchanged.
        if (!StringUtils.isEmpty(proxyHost)) {
            proxyHostName = proxyHost;
        } else {
            proxyHostName = request.getHeader("ProxyHost");
            if (StringUtils.isEmpty(proxyHostName)) {
                proxyHostName = request.getHeader("Host");
                if (StringUtils.isEmpty(proxyHostName)) {
                    return request;
                }
            }
        }

        String originalHost;
        String originalUrl = request.getRequestURL().toString();
        try {
            URL originalURL = new URL(originalUrl);
            originalHost = originalURL.getPort() == -1 ? originalURL.getHost() : originalURL.getHost() + ":" + originalURL.getPort();
            if (originalHost.equals(proxyHostName)) {
                return request;
            }
        } catch (MalformedURLException e) {
            return request;
        }
        return new ModifyRequestURL(request, StringUtils.replaceOnce(originalUrl, originalHost, proxyHostName));
    }

    private boolean isMultiWorkerEnabled(MultiWorkerSetting multiWorkerSetting) {
        return multiWorkerSetting != null && multiWorkerSetting.enabled;
    }

    /**
     * Fastjson safe mode and the autotype check handler are set globally before any configuration
     * is parsed. Order matters below: loadSystemConfig sets up RootSecretKeyManager and
     * EncryptionManager before initServices loads service keys through them. initServices fills
     * this.serverConfig, which almost every later step reads. Lower-priority handlers are
     * initialized only once the server exists.
     */
    private void initialize(final FilterConfig filterConfig) {
        // Fastjson强制开启SafeMode模式，防止远程代码执行漏洞攻击
        ParserConfig.getGlobalInstance().setSafeMode(true);
        // 更新白名单
        ConfigAutoTypeCheckHandler autoTypeCheckHandler = new ConfigAutoTypeCheckHandler();
        ParserConfig.getGlobalInstance().addAutoTypeCheckHandler(autoTypeCheckHandler);

        servletContext = filterConfig.getServletContext();
        // Until configPath is set, process skips port and uriBase handling.
        this.configPath = Tool.getConfigPath(servletContext);
        this.filterConfig = filterConfig;

        try {
            // A broken system configuration is only logged; startup continues without those
            // security settings.
            this.loadSystemConfig();
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }

        this.runDependencyDetection();

        try {
            Config xmlConfig = this.getXmlConfig();
            // The allowed autotype prefixes come from the XML configuration, read separately from
            // the server configuration.
            applyFastjsonAllowPrefixes(xmlConfig, autoTypeCheckHandler);
        } catch (InvalidConfigException e) {
            LOGGER.warn("initFastjsonAutotypeAllowPrefixs failed!");
        }

        // startServerDaemon inside initServices is the first call to getOrCreateConfig, which is
        // what fills this.serverConfig for the steps that follow.
        this.initServices();
        this.metaInfoContainer = new MetaInfoContainer(this.serverConfig);
        applyEncryptionAlgorithm(this.serverConfig);

        filterConfig.getServletContext().setAttribute("com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer", this.metaInfoContainer);

        Handlers handlers = getHandlers();
        List<AbstractHandler> higherPriorityHandlers = handlers.getHigherPriorityHandlers(getPriority());
        // These handlers are initialized before loadServer calls setServer, so they receive
        // whatever getServer() returns at this point.
        this.initHandlers(higherPriorityHandlers, filterConfig);

        // The result is kept in envCheckOk, which loadServer reads.
        this.checkEnvironment();

        this.registerCloudLicenseListener();

        // initServerContext assigns configWriter, which both save calls and loadServer need.
        this.initServerContext(filterConfig);
        saveRootSecretKey(this.serverConfig, this.configWriter);
        saveTokenKey(this.serverConfig, this.configWriter);

        applyPerformanceStatistics(filterConfig);

        this.initMQClient();
        this.serverConfigLoader = this.loadServer(filterConfig, this.serverConfig, this.configWriter);

        this.initSampleServiceLang();

        // Initialized after loadServer so that getServer() now returns the assembled server.
        List<AbstractHandler> lowerPriorityHandlers = handlers.getLowerPriorityHandlers(getPriority());
        this.initHandlers(lowerPriorityHandlers, filterConfig);

        // The configuration is loaded only after every handler is in place.
        this.serverConfigLoader.load(serverConfig);

        // Takes the port from the webapp host info; without that entry the field keeps its value,
        // -1 at first start.
        this.port = Optional.ofNullable(this.getWebAppHostInfo()).map(info -> info.port).orElse(port);

        //start the monitor after the handlers have been initialized and the server has been loaded
        if (this.configMonitor != null) {
            this.configMonitor.start();
        }

        //init the scheduled backup when iserver start
        ScheduledBackupSetting scheduledBackupSetting = this.serverConfig.getScheduledBackupSetting();
        // A failing check() is logged and no backup is scheduled; server startup is not affected.
        if (scheduledBackupSetting != null) {
            try {
                scheduledBackupSetting.check();
                ScheduledBackupTaskManager.getInstance().update(new ConfigBackupComponentImpl(this.serverConfig), scheduledBackupSetting);
            } catch (Exception e) {
                LOGGER.error("Initial scheduled backup failed, reason: " + e.getMessage());
            }
        }
    }

    /**
     * Runs the dependency detection on server startup.
     */
    private void runDependencyDetection() {
        try {
            // Detection reads a freshly parsed XML configuration; an InvalidConfigException is
            // logged at info level and startup continues.
            DependencyDetectionImpl dependencyDetection = new DependencyDetectionImpl();
            dependencyDetection.init(getXmlConfig());
            dependencyDetection.execute();
        } catch (InvalidConfigException e) {
            LOGGER.info(e.getLocalizedMessage(), e);
        }
    }

    private void loadEncryptionKeys() {
        // Loads keys and ciphers for the ServiceData scenario; getSecuritySetting() and
        // getEncryptionSetting() must return non-null here.
        List serviceKeySettings = this.serverConfig.getSecuritySetting().getEncryptionSetting().serviceKeySettings;
        EncryptionManager.getInstance().loadSecretKey(serviceKeySettings, EncryptionScenario.ServiceData);
        EncryptionManager.getInstance().loadCipher(serviceKeySettings, EncryptionScenario.ServiceData);
    }

    /**
     * Writes the current {@link SecuritySetting#tokenKey} back to the configuration.
     */
    private void saveTokenKey(Config config, ConfigWriter configWriter) {
        SecuritySetting securitySetting = config.getSecuritySetting();
        securitySetting.tokenKey = EncryptionManager.getInstance().getTokenKeyString();
        configWriter.updateSecuritySetting(securitySetting);
    }

    /**
     * Writes the current root secret key setting back to the configuration.
     */
    private void saveRootSecretKey(Config config, ConfigWriter configWriter) {
        SecuritySetting securitySetting = config.getSecuritySetting();
        securitySetting.rootSecretKeySetting = RootSecretKeyManager.getInstance().getRootSecretKeySetting();
        configWriter.updateSecuritySetting(securitySetting);
    }

    /**
     * Loads the security settings from iserver-system.xml.
     */
    private void loadSystemConfig() throws InvalidConfigException {
        File file = new File(getConfigPath(), "iserver-system.xml");
        SystemConfigParser configParser = new SystemConfigParser(file);
        configParser.parse();
        // The settings are taken before decryption, which is why tokenKey is decrypted explicitly
        // further down.
        SecuritySetting securitySetting = configParser.getSecuritySettingBeforeDecrypt();

        // SecureRandomTool is initialized before the keys are loaded
        Map<String, String> properties = configParser.getProperties();
        if (properties != null && properties.containsKey("strongSecureRandom")) {
            SecureRandomTool.getInstance().init(properties.get("strongSecureRandom"));
        }

        // The root key manager is initialized before EncryptionManager loads key providers and
        // algorithms.
        RootSecretKeyManager.getInstance().init(securitySetting.rootSecretKeySetting, securitySetting.getEncryptionSetting().sensitiveInfoKeySetting);
        EncryptionManager.getInstance().loadKeyProviders(securitySetting.getEncryptionSetting().keyProviderSettings);
        EncryptionManager.getInstance().loadAlgorithmImpl(securitySetting.getEncryptionSetting().algorithmSettings);

        CipherKeySetting sensitiveInfoKeySetting = securitySetting.getEncryptionSetting().sensitiveInfoKeySetting;
        // A missing sensitive info key setting is replaced with an empty CipherKeySetting rather
        // than passing null.
        if (null == sensitiveInfoKeySetting) {
            sensitiveInfoKeySetting = new CipherKeySetting();
        }

        // The stored token key is decrypted and handed to the supplier, and tokenKey is replaced
        // by what the supplier returns.
        securitySetting.tokenKey = EncryptionManager.getInstance().initTokenKeySupplier(sensitiveInfoKeySetting, StringEncryptionUtil.decrypt(securitySetting.tokenKey));

    }

    /**
     * For an SQL-backed configuration the file monitor is limited to entries matching
     * "iserver-services"; otherwise it watches the whole config path. File changes reach
     * InnerListener, which calls update on this handler with the shared context attributes. If the
     * configuration has its own monitor, the two are combined into one.
     */
    protected ConfigMonitor newServerConfigMonitor(String configPath, Config serverConfig, Map<String, Object> contextAttributes) {
        ConfigMonitor configMonitor = null;

        final FileMonitor fileMonitor;
        if (serverConfig instanceof SQLConfigImpl) {
            List<String> includeList = Lists.newArrayList();
            includeList.add("iserver-services");
            fileMonitor = new FileMonitor(configPath, includeList);
        } else {
            fileMonitor = new FileMonitor(configPath);
        }

        InnerListener innerListener = new InnerListener();
        innerListener.setHandler(this);
        innerListener.setProperties(contextAttributes);
        fileMonitor.setListener(innerListener);

        final ConfigMonitor serverConfigMonitor = serverConfig != null ? serverConfig.getMonitor() : null;
        if (serverConfigMonitor == null) {
            configMonitor = fileMonitor;
        } else {
            configMonitor = new CombinedConfigMonitor(new ConfigMonitor[]{fileMonitor, serverConfigMonitor});
        }

        return configMonitor;
    }

    private void stopConfigMonitor() {
        if (this.configMonitor != null) {
            // The field is nulled so destroy can call this more than once.
            this.configMonitor.stop();
            this.configMonitor = null;
        }
    }

    private void applyEncryptionAlgorithm(Config serverConfig) {
        Map<String, String> globalProperties = serverConfig.getProperties();
        // Without the key, DESUtil keeps whatever algorithm it had.
        if (globalProperties == null || !globalProperties.containsKey("encryptionAlgorithm")) {
            return;
        }

        DESUtil.setAlgorithmStr(globalProperties.get("encryptionAlgorithm"));
    }

    private void initMQClient() {
        MQInfo mqInfo = serverConfig.getMQInfo();
        // If creation fails, the error is logged and mqClient stays null.
        try {
            this.mqClient = MQClientFactory.newInstance(mqInfo);
        } catch (InvalidConfigException e) {
            LOGGER.error(e.getMessage());
        }
    }

    protected void startServer() {
        // Does nothing when no current server exists, and serverStarted is set only when start()
        // returns normally.
        if (null != ServerContainer.getCurrent()) {
            ServerContainer.getCurrent().start();
            serverStarted = true;
        }
    }

    private boolean checkEnvironment() {
        // Only the exact string "false" disables the check; a missing property or any other value
        // counts as ok.
        String fieldEnvCheckOK = System.getProperty("isEnvCheckOK");
        if ("false".equals(fieldEnvCheckOK)) {
            this.envCheckOk = false;
        } else {
            this.envCheckOk = true;
        }

        return this.envCheckOk;
    }

    private void initSampleServiceLang() {
        // Must run after loadServer because configMonitor is created there.
        SampleServiceLangManager.init(this.configPath, this.serverConfig.getServiceLanguage(), this.configWriter, this.configMonitor);
    }

    /**
     * Registers a listener on cloud license changes.
     */
    private void registerCloudLicenseListener() {
        if (CloudLicenseManager.getInstance() != null) {
            try {
                CloudLicenseManager.getInstance().addCloudLicenseChangeListener(new LicenseValidChangeListener() {
                    @Override
                    public void change(boolean licensevalid) {
                        LOGGER.debug(RESOURCE_MANAGER.getMessage(Resource.CloudLicenseStateHaveChanged.name()), String.valueOf(licensevalid));
                        // Only an invalid license changes state here; a license becoming valid
                        // again does not set serverStarted.
                        if (licensevalid == false) {
                            serverStarted = false;
                        }
                    }
                });
            } catch (Exception e) {
                LOGGER.warn("execption: " + e.getMessage());
                LOGGER.debug("execption: " + e.getMessage(), e);
            }
        }
    }

    private void initServices() {
        // Thread dumper and daemon client start before anything else in the services setup.
        this.startThreadDumper();
        this.startServerDaemon();
        CacheManager cacheManager = null;
        // The cache manager is created, initialized if still uninitialized, and then closed in
        // finally; a CacheException is only logged.
        try {
            cacheManager = CacheManagerCreator.create();
            if (cacheManager.getStatus() == Status.UNINITIALIZED) {
                cacheManager.init();
            }

        } catch (CacheException e) {
            LOGGER.warn(e.getMessage(), e);
        } finally {
            if (cacheManager != null) {
                cacheManager.close();
            }
        }
        // Creates the Restlet engine singleton before the repository and services use it.
        Engine.getInstance();
        this.applyQueryFilterConfig();
        ConfigWriter configWriter = this.serverConfig.getWriter();
        this.initRepositoryManager(this.serverConfig, configWriter, this.servletContext);
        updateClusterUid(this.serverConfig);
        this.loadEncryptionKeys();
    }

    /**
     * The cluster UID is the local IP plus the port of the first WebappHostInfo with a port of
     * zero or more; for a local IP H and a webapp port of 8095 it is "H_8095", and with no such
     * entry it is "H_8090".
     */
    private void updateClusterUid(Config config) {
        String uid = Tool.getLocalHostIP();
        int port = 8090;
        List<HostInfo> hostInfos = config.getHostInfos();
        if (hostInfos != null) {
            for (HostInfo hostInfo : hostInfos) {
                if (!(hostInfo instanceof WebappHostInfo)) {
                    continue;
                }
                WebappHostInfo webappHostInfo1 = (WebappHostInfo) hostInfo;
                if (webappHostInfo1.port < 0) {
                    continue;
                }

                port = webappHostInfo1.port;
                break;
            }
        }

        uid = uid + "_" + port;
        ClusterClientUtils.setUID(uid);
    }

    void startThreadDumper() {
        // No thread dumper is started when the home directory is unknown.
        String iserverHome = Tool.getIserverHome();
        if (StringUtils.isEmpty(iserverHome)) {
            return;
        }

        this.threadDumper = new ThreadDumper(new File(iserverHome));
        this.threadDumper.start();
    }

    /**
     * An unavailable configuration gets a proxy that rejects the listed mutating calls and passes
     * all others through.
     */
    private ServerConfiguration createServerConfiguration(ServerImpl server) {
        if (this.serverConfig.isAvailable()) {
            return new DefaultServerConfigurationImpl(server);
        } else {
            DynProxyServerConfiguration proxy = new DynProxyServerConfiguration(new DefaultServerConfigurationImpl(server));
            return (ServerConfiguration) proxy.getDynProxy();
        }
    }

    /**
     * Dynamic proxy over DefaultServerConfigurationImpl. Denied method names throw
     * IllegalArgumentException. Other calls go to the target through reflection, so a target
     * exception arrives wrapped in InvocationTargetException, which the proxy rethrows as
     * UndeclaredThrowableException unless the interface method declares it.
     */
    private static class DynProxyServerConfiguration implements InvocationHandler {
        private Object target;
        private static final List<String> deniedMethodNames = new ArrayList<>();

        static {
            // Methods that change the service settings are rejected while the configuration is unavailable.
            deniedMethodNames.add("addProviderSetting");
            deniedMethodNames.add("updateProviderSetting");
            deniedMethodNames.add("removeProviderSetting");
            deniedMethodNames.add("addInterfaceSetting");
            deniedMethodNames.add("updateInterfaceSetting");
            deniedMethodNames.add("removeInterfaceSetting");
            deniedMethodNames.add("addComponentSetting");
            deniedMethodNames.add("updateComponentSetting");
            deniedMethodNames.add("removeComponentSetting");
            deniedMethodNames.add("addProviderSettingSet");
            deniedMethodNames.add("updateProviderSettingSet");
            deniedMethodNames.add("removeProviderSettingSet");
            deniedMethodNames.add("addComponentSettingSet");
            deniedMethodNames.add("updateComponentSettingSet");
            deniedMethodNames.add("removeComponentSettingSet");
        }

        public DynProxyServerConfiguration(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Matching is by name only, so every overload of a denied name is rejected regardless
            // of its parameters.
            if (deniedMethodNames.contains(method.getName())) {
                throw new IllegalArgumentException("Configuration information error, creation failed, please check iserver configuration file");
            } else {
                return method.invoke(target, args);
            }
        }

        public Object getDynProxy() {
            if (null == target) {
                return null;
            }
            // getInterfaces returns only the interfaces the class implements directly, so the cast
            // to ServerConfiguration in createServerConfiguration depends on that class listing it
            // itself.
            return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
        }
    }

    private void applyPerformanceStatistics(FilterConfig filterConfig) {
        // Applied only when something earlier placed a PerformanceStatistics in the servlet
        // context.
        PerformanceStatistics performanceStatistics = (PerformanceStatistics) ServletContextUtils.getAttribute(filterConfig.getServletContext(),
                PerformanceStatistics.class.getName());
        if (performanceStatistics != null) {
            performanceStatistics.setPerformanceStatisticsSetting(this.serverConfig.getPerformanceStatisticsSetting());
        }
    }

    private void initHandlers(List<AbstractHandler> handlers, FilterConfig filterConfig) {
        for (AbstractHandler handler : handlers) {
            // A handler whose license is not allowed is neither initialized nor given the server.
            if (isLicenseAllowed(handler)) {
                handler.init(filterConfig);
                handler.setServer(getServer());
            }
        }
    }

    private boolean hasLicenseRequirement(AbstractHandler handler) {
        LicenseRequirement annotation = handler.getClass().getAnnotation(LicenseRequirement.class);
        return (annotation != null);
    }

    private boolean hasDisposeOnLicenseChange(AbstractHandler handler) {
        DisposeOnLicenseChange annotation = handler.getClass().getAnnotation(DisposeOnLicenseChange.class);
        return (annotation != null);
    }

    /**
     * A handler without the annotation is allowed. With it, any single allowed type suffices:
     * {"STANDARD", "ENTERPRISE"} with only ENTERPRISE allowed gives true. LicenseType.valueOf
     * throws IllegalArgumentException for a name that is not a constant.
     */
    private boolean isLicenseAllowed(AbstractHandler handler) {
        LicenseRequirement annotation = handler.getClass().getAnnotation(LicenseRequirement.class);
        boolean isAllowed = true;
        if (annotation != null) {
            isAllowed = false;
            String[] types = annotation.value();
            for (String type : types) {
                if (LicenseChecker.isAllowed(LicenseType.valueOf(type))) {
                    isAllowed = true;
                    break;
                }
            }
        }

        return isAllowed;
    }

    /**
     * Copies the query filter switch and string into SQLStrFilterUtils; a configuration error is
     * logged and the previous filter stays.
     */
    private void applyQueryFilterConfig() {
        try {
            QueryFilterConfig queryFilterConfig = this.getOrCreateConfig().getQueryFilterConfig();
            SQLStrFilterUtils.setQueryFilterEnabled(queryFilterConfig.enabled);
            SQLStrFilterUtils.setQueryFilterString(queryFilterConfig.filterString);
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }
    }

    public Config getXmlConfig() throws InvalidConfigException {
        // Parses the XML configuration anew on every call; the result is not cached.
        return new XMLConfigImpl(this.configPath);
    }

    /**
     * Lookup order: the field, the configuration already in the servlet context, a new one from
     * ConfigFactory, and an XMLConfigImpl if that fails. A newly created one is published under
     * "com.torrerio.serverconfig". An exception from the XMLConfigImpl fallback itself propagates.
     */
    private Config getOrCreateConfig() throws InvalidConfigException {
        if (null == this.serverConfig) {
            this.serverConfig = HostTool.getConfig(servletContext);
            if (this.serverConfig == null) {
                try {
                    this.serverConfig = ConfigFactory.newInstance(getConfigPath());
                } catch (InvalidConfigException e) {
                    LOGGER.warn(e.getMessage() + ", use XMLConfig instead.");
                    this.serverConfig = new XMLConfigImpl(this.configPath);
                }

                if (servletContext != null) {
                    servletContext.setAttribute("com.torrerio.serverconfig", this.serverConfig);
                }
            }
        }
        return this.serverConfig;
    }

    private String getConfigPath() {
        return Tool.getConfigPath(servletContext);
    }

    /**
     * Pushes global properties to ServerDaemonUtil before the client connects. The client is
     * started when restartWhenCrash allows it and stopped otherwise when launched under a daemon.
     * When a start follows a crash, a recent JVM crash file is reported.
     */
    private void startServerDaemon() {
        long startCheckTime = System.currentTimeMillis();
        try {
            ServerDaemonUtil.updateGlobalProperties(getOrCreateConfig().getProperties());
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
        }
        daemonClient = new ServerDaemonClient();
        daemonClient.connect();

        try {
            initClusterControllableEvn(getOrCreateConfig());
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }

        if (isRestartWhenCrash()) {
            daemonClient.start();
            // A listening port in the environment without a scheduled restart means this start
            // follows an abnormal exit.
            if (ServerDaemonUtil.getLiteningPortFromEnv() > 0 && !ServerDaemonUtil.isScheduledRestart()) {
                // Restarted after a crash: report a recent JVM crash file if there is one
                String crashFileDir = Tool.getIserverHome() + "../../bin";
                File[] files = new File(crashFileDir).listFiles();
                boolean crashFileFound = false;
                if (files != null) {
                    for (File f : files) {
                        // Only hs_err_pid files changed less than 10 s (10 * 1000 ms) before
                        // startCheckTime count: one changed 4000 ms earlier is reported, one
                        // changed 12000 ms earlier is not; only the first match is logged.
                        if (f.getName().startsWith("hs_err_pid") && (startCheckTime - f.lastModified()) < 10 * 1000) {
                            LOGGER.warn(RESOURCE_MANAGER.getMessage("AbendAndReconveryWithCrashFile", "bin\\" + f.getName()));
                            crashFileFound = true;
                            break;
                        }
                    }
                }
                if (!crashFileFound) {
                    LOGGER.warn(Resource.AbendAndReconvery);
                }
            }
            // The scheduled-restart flag is cleared once the client runs.
            daemonClient.setScheduledRestart(false);
        } else {
            // With crash restart disabled, a client launched under a daemon, where a port comes
            // from the environment, is stopped.
            if (ServerDaemonUtil.getLiteningPortFromEnv() > 0) {
                daemonClient.stop();
            }
        }
        if (ServerDaemonUtil.isScheduledRestart()) {
            LOGGER.warn(RESOURCE_MANAGER.getMessage(Resource.ScheduledRestartEnd, new Object[]{ProductTypeUtil.getProductType().toString()}));
        }
    }

    /**
     * A missing key or a configuration error gives true; otherwise Boolean.valueOf gives true only
     * for "true" in any case.
     */
    private boolean isRestartWhenCrash() {
        try {
            String value = getOrCreateConfig().getProperties().get("restartWhenCrash");
            if (null == value) {
                return true;
            }
            return Boolean.valueOf(value);
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }

        return true;
    }

    /**
     * Sets up KML styles except in portal mode, then assigns configWriter. The server id comes
     * from the serverId environment variable when it is not blank, and from the writer otherwise.
     * The token key and JWT settings are initialized and tile sources registered before the config
     * is published in the servlet context.
     */
    private void initServerContext(FilterConfig filterConfig) {
        if (!ProductTypeUtil.isPortal()) {
            this.initKmlStyles();
        }

        try {

            Config config = this.getOrCreateConfig();
            this.configWriter = config.getWriter();
            String serverSign = System.getenv("serverId");
            if (StringUtils.isBlank(serverSign)) {
                //Initialize the server id
                serverSign = this.configWriter.initServerId();
            }

            Tool.setServerSign(serverSign);
            filterConfig.getServletContext().setAttribute("com.torrerio.server.id", serverSign);

            this.configWriter.initTokenKey();
            this.configWriter.initJsonWebTokenSetting();
            registerTileSources(config);

            filterConfig.getServletContext().setAttribute("com.torrerio.server.host.webapp.config", config);
            filterConfig.getServletContext().setAttribute("com.torrerio.server.host.webapp.config.filePath", this.configPath);
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }
    }

    private MultiWorkerConfiguration createWorkerConfiguration(MultiWorkerSetting multiWorkerSetting, ConfigWriter configWriter) {
        SaveWorkerConfiguration saveWorkerConfiguration = new SaveWorkerConfiguration();
        // A missing setting is replaced by MultiWorkerSetting.defaultSetting().
        saveWorkerConfiguration.setOriginalMultiWorkerSetting(multiWorkerSetting == null ? MultiWorkerSetting.defaultSetting() : multiWorkerSetting);
        saveWorkerConfiguration.setConfigWriter(configWriter);
        return saveWorkerConfiguration;
    }

    private MultiWorkerSetting getMultiWorkerSettingOrDefault(Config config) {
        MultiWorkerSetting workerSetting = config.getMultiWorkerSetting();
        if (workerSetting == null) {
            workerSetting = MultiWorkerSetting.defaultSetting();
        }

        return workerSetting;
    }

    /**
     * Generates a random realspace cache key only when none exists, stores it encrypted and writes
     * the whole global property map back. Relative paths with ".." are allowed only when
     * disableRelativePathContainDotDot is exactly "false".
     */
    private void ensureRealspaceCacheKey(Config serverConfig) {
        if (serverConfig == null || serverConfig.getProperties() == null) {
            LOGGER.warn("initRealspaceAccessCode failed!");
            return;
        }

        Map<String, String> globalProperties = serverConfig.getProperties();

        String realspaceCacheAccessKey = globalProperties.get("realspaceCacheAccessKey");
        if (StringUtils.isEmpty(realspaceCacheAccessKey)) {
            globalProperties.put("realspaceCacheAccessKey", StringEncryptionUtil.encrypt(Tool.generateRanRealspaceCacheAccessKey()));
            serverConfig.getWriter().updateGlobalProperties(globalProperties);
        }
        // Relative paths containing ".." stay forbidden unless the property is "false"
        String disableRelativePathContainDotDot = globalProperties.get("disableRelativePathContainDotDot");
        if (!StringUtils.isEmpty(disableRelativePathContainDotDot) && "false".equals(disableRelativePathContainDotDot)) {
            Tool.setDisableRelativePathContainDotDot(false);
        }
    }

    protected void initRealspaceAccess(Config serverConfig) {
        ensureRealspaceCacheKey(serverConfig);
    }

    /**
     * Adds the semicolon separated prefixes of the "fastjson.autotype.allowPrefixs" property to the autotype allow list.
     */
    private void applyFastjsonAllowPrefixes(Config xmlConfig, ConfigAutoTypeCheckHandler autoTypeCheckHandler) {
        if (xmlConfig == null || xmlConfig.getProperties() == null) {
            LOGGER.warn("initFastjsonAutotypeAllowPrefixs failed!");
            return;
        }

        Map<String, String> globalProperties = xmlConfig.getProperties();

        if (!StringUtils.isEmpty(globalProperties.get("fastjson.autotype.allowPrefixs"))) {
            // split drops trailing empty strings, so "a.b.;c.d.;" yields {"a.b.", "c.d."}.
            autoTypeCheckHandler.setAllowPrefixs(globalProperties.get("fastjson.autotype.allowPrefixs").split(";"));
        }
    }

    /**
     * Adds an empty deniedFiles entry and persists the global properties only when the key is
     * absent; an existing value, even empty, is left alone.
     */
    private void ensureDeniedFiles(Config serverConfig) {
        if (serverConfig == null || serverConfig.getProperties() == null) {
            LOGGER.warn("initDeniedFiles failed!");
            return;
        }

        Map<String, String> globalProperties = serverConfig.getProperties();

        if (!globalProperties.containsKey(DENIED_FILES_KEY)) {
            globalProperties.put(DENIED_FILES_KEY, "");
            serverConfig.getWriter().updateGlobalProperties(globalProperties);
        }
    }

    private void registerTileSources(Config config) {
        List<StorageSetting> storageSettings = config.getStorageSettings();
        TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
        // Each storage setting's tile source is stored under its id in the process-wide container.
        for (StorageSetting setting : storageSettings) {
            tileSourceContainer.put(setting.id, setting.tileSourceInfo);
        }
    }

    /**
     * Returns the uriBase of the first WebappHostInfo, or "/" when there are no host infos, no
     * webapp entry or a configuration error.
     */
    private String getUriBase() {
        String path = "/";
        try {
            List<HostInfo> hostInfos = getOrCreateConfig().getHostInfos();
            if (null == hostInfos) {
                return path;
            }
            for (HostInfo hostInfo : hostInfos) {
                if (hostInfo instanceof WebappHostInfo) {
                    WebappHostInfo webappHostInfo = (WebappHostInfo) hostInfo;
                    path = webappHostInfo.uriBase;
                    break;
                }
            }
        } catch (InvalidConfigException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(Resource.InvalidConfigException.name(), e.getMessage()));
        }
        return path;
    }

    /**
     * Runs once, for the first request. Starting from port -1 and "http", a first request on 8090
     * over https replaces both, records them in contextAttributes, calls update and saves host
     * info with 8090 and https. The daemon client receives the port even when nothing changed.
     */
    private void updatePortAndScheme(HttpServletRequest request) {
        if (portInitialized) {
            return;
        }
        synchronized (lock) {
            if (portInitialized) {
                return;
            } else {
                portInitialized = true;
            }
        }
        int portTemp = request.getLocalPort();
        Tool.setLocalPort(String.valueOf(portTemp));
        String schemeTemp = request.getScheme();
        boolean hasUpdatePort = (this.port != portTemp);
        boolean hasUpdateProtocol = !schemeTemp.equals(this.protocol);
        if (hasUpdatePort) {
            this.port = portTemp;
            this.contextAttributes.put("com.torrerio.server.host.webapp.port", String.valueOf(this.port));
        }

        daemonClient.updatePort(this.port);
        if (hasUpdateProtocol) {
            this.protocol = schemeTemp;
            this.contextAttributes.put("com.torrerio.server.host.webapp.protocol", this.protocol);
        }

        if (hasUpdatePort || hasUpdateProtocol) {
            this.update(this.contextAttributes);
            //store the new port and scheme in the host info
            if (webappHostInfo != null) {
                webappHostInfo.port = port;
                webappHostInfo.protocolScheme = schemeTemp;
                updateHostInfo(webappHostInfo);
            }
        }
    }

    private void updateHostInfo(HostInfo hostInfo) {
        // Goes through the decorator so the change is saved like any other configuration edit.
        saveConfigDecorator.updateHostInfo(hostInfo);
    }

    protected void destroyMapCacheFileMonitor() {
        MapCacheFileMonitor.getInstance().stop();
    }

    protected void destroyEhcacheManager() {
        try {
            // Cache teardown errors are logged and the temp object repository and REST provider
            // cache are still destroyed.
            CacheManagerCreator.destroyManager(CacheManagerCreator.getInstance());
        } catch (CachePersistenceException | CacheException e) {
            LOGGER.warn(e.getMessage());
        }
        TempObjRepository.destroy();
        RestProviderCache.destroy();
    }

    protected void destroyTileSourceContainer() {
        TileSourceContainer.getInstance().destroy();
    }

    protected void destroyClearTempDirTask() {
        ClearTempDirTask.destroy();
    }

    protected void startDaemonClient() {
        // Starts only a disconnected client and clears its scheduled-restart flag.
        if (!daemonClient.isConnected()) {
            daemonClient.start();
            daemonClient.setScheduledRestart(false);
        }
    }

    protected void stopDaemonClient() {
        if (daemonClient.isConnected()) {
            daemonClient.stop();
        }
    }

    protected void updateScheduledRestartTask(ScheduledRestartSetting setting) {
        if (null != scheduledRestartTask) {
            scheduledRestartTask.update(setting);
        }
    }

    /**
     * During a scheduled restart the client must be connected to receive the restarting flag, so a
     * disconnected one is started and given one second before the flag is set; the client is
     * stopped in every case.
     */
    protected void destroyDaemonClient() {
        if (daemonClient == null) {
            return;
        }
        if (null != scheduledRestartTask) {
            if (scheduledRestartTask.isRestarting() && !daemonClient.isConnected()) {
                daemonClient.start();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOGGER.debug(e.getLocalizedMessage());
                }
            }
            daemonClient.setScheduledRestart(scheduledRestartTask.isRestarting());
        }
        daemonClient.stop();
    }

    /**
     * A missing kmlStyles.xml is created with an empty Styles document and nothing is registered.
     * An existing file first updates the related datasets of styles already in the registry from
     * the file's relations, then adds the file's own styles. Styles added here are not touched by
     * the relations loop.
     */
    private void initKmlStyles() {
        String kmlStylePath = "config/kmlStyles.xml";
        File styleFile = new File(this.configPath, kmlStylePath);
        String path = styleFile.getAbsolutePath();
        if (!styleFile.exists()) {
            String defaultContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Styles></Styles>";
            FileOutputStream fout = null;
            try {
                if (styleFile.createNewFile()) {
                    fout = new FileOutputStream(styleFile);
                    fout.write(defaultContent.getBytes());
                }
            } catch (IOException e) {
                LOGGER.warn(e.getMessage(), e);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        LOGGER.warn(e.getMessage(), e);
                    }
                }
            }
        } else {
            KMLStyleReader reader = new KMLStyleReader(path);
            List<Style> styles = reader.listAll();
            KMLStyleRegistry registry = KMLStyleRegistry.getInstance();
            List<Style> registrys = registry.getAll();
            Map<String, List<String>> styleIdRelatedDatasets = reader.getRelations();
            for (Style style : registrys) {
                String namespace = style.getId();
                List<String> relatedDatasets = styleIdRelatedDatasets.get(namespace);
                if (relatedDatasets != null) {
                    // Only registered styles whose id has an entry in the relations map get their
                    // relatedDatasets replaced.
                    style.relatedDatasets = relatedDatasets.toArray(new String[relatedDatasets.size()]);
                }
            }
            for (Style style : styles) {
                registry.addStyle(style);
            }
        }
    }

    String getProxyHost() {
        return proxyHost;
    }

    void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    protected ConfigMonitor getConfigMonitor() {
        return configMonitor;
    }

    protected SaveConfigDecorator getSaveDecorator() {
        return saveConfigDecorator;
    }

    /**
     * Passes configuration file changes on to the handler's update.
     */
    private static class InnerListener extends Listener {
        private AbstractHandler handler = null;
        private Map properties;

        public void setHandler(AbstractHandler handler) {
            this.handler = handler;
        }

        public void setProperties(Map props) {
            this.properties = props;
        }

        @Override
        public void update() {
            // properties is the contextAttributes map from loadServer, so it also carries the port
            // and protocol entries added by updatePortAndScheme.
            handler.update(properties);
        }
    }
}
