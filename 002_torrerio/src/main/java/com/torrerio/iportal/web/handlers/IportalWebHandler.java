/*
 * Boots the portal's web tier inside the host's filter chain and then routes its requests. init
 * first loads the server configuration and builds the database-backed Spring context, which every
 * later step reads beans from. It then wires the security permission DAOs and realms, wraps each
 * @Service bean into a shared component registry, builds the JAX-RS servlets and starts the proxy,
 * cookie, recording and cleanup tasks. handle dispatches requests by path prefix to those servlets
 * and afterwards records logins and refreshes a per-session cookie cache, which after() prunes on
 * logout. destroy stops the timers and managers and releases the servlets, caches and database
 * context that init created.
 */
package com.torrerio.iportal.web.handlers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.security.IportalResourceRealm;
import com.torrerio.iportal.security.KeyRealm;
import com.torrerio.iportal.security.UnauthenticatedRealm;
import com.torrerio.iportal.web.cache.ArcgisTokenCache;
import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.EhcacheCacheImpl;
import com.torrerio.iportal.web.cache.ProxiedTileCache;
import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.ImageProcessingConfig;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.commontypes.UserLoginInfo;
import com.torrerio.iportal.web.components.ComponentLifeCycle;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.MyContentTabComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.UserCountSnapShotComponent;
import com.torrerio.iportal.web.components.UserLoginInfoComponent;
import com.torrerio.iportal.web.components.UserRecentResourceComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.impl.HttpServletFileStreamStorageHelperImpl;
import com.torrerio.iportal.web.components.impl.LifeCycleTasksInvoker;
import com.torrerio.iportal.web.components.impl.MemoryConfigManager;
import com.torrerio.iportal.web.components.impl.SpritesLocalStorageComponentImpl;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.dao.task.DaoConcurrentTaskImpl;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.proxy.KeyAccessCountCleanerTask;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.iportal.web.proxy.ProxyCookieTask;
import com.torrerio.iportal.web.proxy.ProxyServer;
import com.torrerio.iportal.web.proxy.ProxyServlet;
import com.torrerio.iportal.web.rest.GatewayServlet;
import com.torrerio.iportal.web.rest.IportalAppsJaxrsServletForJersey;
import com.torrerio.iportal.web.rest.IportalPagesApplication;
import com.torrerio.iportal.web.rest.IportalWebJaxrsApplication;
import com.torrerio.iportal.web.rest.JaxrsServlet;
import com.torrerio.iportal.web.rest.MapViewerJaxrsServletForJersey;
import com.torrerio.iportal.web.utils.AccessRecordCleanupTask;
import com.torrerio.iportal.web.utils.CheckServiceManager;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.DirectoryInfoUtil;
import com.torrerio.iportal.web.utils.DisableHttpsCertificateCheckUtil;
import com.torrerio.iportal.web.utils.HarvestSingleServiceManager;
import com.torrerio.iportal.web.utils.IportalLicenseChecker;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.MailUtil;
import com.torrerio.iportal.web.utils.OperatedResourceRecordManager;
import com.torrerio.iportal.web.utils.OperatedResourceUtil;
import com.torrerio.iportal.web.utils.ResAccessStatAssistedTaskManager;
import com.torrerio.iportal.web.utils.ResourceExportTaskManager;
import com.torrerio.iportal.web.utils.ResourceImportTaskManager;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.StreamChunksContainerImpl;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.server.config.IportalSensitiveInfoSetting;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.JsonWebTokenSetting;
import com.torrerio.server.config.ResourceAuditSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.server.impl.nodemonitor.MonitorManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.SecurityEnviroment;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.env.WebEnvironment;
import org.apache.shiro.web.util.WebUtils;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Per-instance state is filled by init; the component registry is static, so it is shared by every
 * instance of this handler.
 */
public class IportalWebHandler extends AbstractHandler implements ApplicationContextAware {
    /**
     * Built by the initializer from the "webResourceConfig" bean; together with iportalAppsServlet
     * it marks init as already done.
     */
    private JaxrsServlet jaxrsServlet;
    /**
     * Created eagerly but configured only inside the initializer, which gives it
     * IportalPagesApplication and the shared component registry.
     */
    private JaxrsServletForJersey jaxrsServletForJersey = new JaxrsServletForJersey();
    private IportalAppsJaxrsServletForJersey iportalAppsServlet;
    private MapViewerJaxrsServletForJersey mapViewerServlet;
    private GatewayServlet gatewayServlet;
    /**
     * Process-wide builder; loadServerConfiguration configures and connects it, and destroy
     * removes the context it produced.
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    /**
     * Not the Spring-injected context: loadServerConfiguration sets it to the bean factory of the
     * portal database context, and most bean lookups in this class go through it.
     */
    private ApplicationContext applicationContext;
    private PermissionDAO iportalPermissionDao;
    private PermissionDAO managerPermissionDao;
    private PermissionDAO builderPermissionDao;
    private PropertiesDao propertiesDao;
    private DirectoryInfoDao directoryInfoDao;
    /**
     * Taken from the same "iportalPermissionDao" bean as iportalPermissionDao, so that one bean
     * serves both as permission DAO and as realm listener.
     */
    private UsernamePasswordRealmListener usernamePasswordRealmListener;
    private IportalSetting iportalSetting;
    private CheckServiceManager checkServiceManager;
    private OperatedResourceRecordManager operatedResourceRecordManager;
    private LocalServicesRegister localServicesRegister = LocalServicesRegister.getInstance();
    private HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper;
    private DataPublisher dataPublisher;
    private ProxyServer proxyServer;
    private ProxyServlet proxyServlet;
    private IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
    /**
     * Stays null until init reads it from the setting manager; reloadServiceProxy replaces it
     * whenever the portal setting changes.
     */
    private IportalServiceProxy serviceProxy = null;
    /**
     * Set in init before initProxyCookieKeeper and refreshBuiltinProxy run, because both read it.
     */
    private ServletConfig servletConfig = null;

    private LifeCycleTasksInvoker lifeCycleTasksInvoker;
    /**
     * Static and created once, so components added by one init stay visible to
     * getInterfaceContextInstance callers until destroy clears them.
     */
    private static final ComponentInterfaceContext interfaceContext = new ComponentInterfaceContext();
    private ProxyCookieKeeper proxyCookieKeeper = null;

    private ResAccessStatAssistedTaskManager resAccessStatAssistedTaskManager;

    /**
     * 删除 proxyCookieKeeper 中的过期缓存
     */
    private java.util.Timer proxyCookieExpireTimer = null;
    /**
     * 清理过期的访问计数记录
     */
    private Timer proxyVisitCountTimer = null;

    /**
     * Spring context built for the front-end JAX-RS resources; it is non-null only after the
     * initializer has run, which destroy uses to decide whether to close it.
     */
    private AbstractApplicationContext jaxrsApplicationContext;

    /**
     * Built at the end of the initializer; the "/" and "/web" branches of handle use it, so those
     * branches need init to have completed.
     */
    private ServletRouter webDispatcher;

    /**
     * Default JAX-RS setup step, run by init only after the component registry is filled so the
     * beans it creates can look the components up.
     */
    private FilterInitializer initializer = config -> {
        // 1.初始化 jaxrs 上下文
        jaxrsServletForJersey.init(getServletConfig(config));
        jaxrsServletForJersey.setJaxrsApplicationClass(IportalPagesApplication.class);
        jaxrsServletForJersey.setInterfaceContext(interfaceContext);

        // 2.创建jaxrs 上下文
        jaxrsApplicationContext = IportalWebJaxrsApplication
                .createApplicationContext(interfaceContext);

        // 3. 创建前端使用的 JaxrsServlet
        ResourceConfig resourceConfig =
                jaxrsApplicationContext.getBean("webResourceConfig",
                        ResourceConfig.class);
        // A second servlet, separate from jaxrsServletForJersey, that serves the resources
        // described by the webResourceConfig bean.
        jaxrsServlet = new JaxrsServlet(resourceConfig);
        jaxrsServlet.init(getServletConfig(config));
        // The router receives both servlets; handle passes it a prefix of "/" or "/web" together
        // with the path.
        webDispatcher = new ServletRouter(jaxrsServletForJersey, jaxrsServlet);
    };

    /**
     * Context injected by Spring through setApplicationContext; used only as the parent of the
     * database context.
     */
    private ApplicationContext parentApplicationContext;

    /**
     * Registry of the wrapped service components: getComponents returns those assignable to a
     * type, and as a bean factory post-processor it registers each component as a singleton.
     */
    private static class ComponentInterfaceContext implements InterfaceContext, BeanFactoryPostProcessor {


        /**
         * A HashSet, so a component added twice is kept once and getComponents returns matches in
         * no fixed order.
         */
        private Set<Object> components = Sets.newHashSet();

        public ComponentInterfaceContext() {
        }

        /**
         * Adds to the existing set rather than replacing it; clearComponents is the only way to
         * empty it.
         */
        void addComponents(List<Object> components) {
            this.components.addAll(components);
        }

        void clearComponents() {
            this.components.clear();
        }

        @Override
        public <T> List<T> getComponents(Class<T> clazz) {
            // Filters by isInstance, so asking for an interface returns every component that
            // implements it, and an unknown type yields an empty list rather than null.
            List<T> result = Lists.newArrayList();
            for (Object object : components) {
                if (clazz.isInstance(object)) {
                    result.add(clazz.cast(object));
                }
            }
            return result;
        }

        @Override
        public <T> T getConfig(Class<T> clazz) {
            // Holds no configuration: every class gets null.
            return null;
        }

        @Override
        public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
            // Null entries are skipped; each bean is named by its runtime class name, so two
            // components of the same class would compete for one name.
            components.stream().filter(Objects::nonNull).forEach(components ->
                            beanFactory.registerSingleton(components.getClass().getName(), components));

        }
    }

    /**
     * Passes child handlers to AbstractHandler; all setup still happens in init.
     */
    public IportalWebHandler(List<AbstractHandler> childHandlers) {
        super(childHandlers);
    }

    public IportalWebHandler() {
        super();
    }

    /**
     * Lets a caller replace the JAX-RS setup step; it takes effect only if set before init runs
     * it.
     */
    void setInitializer(FilterInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stores the injected context only as the parent for the database context; the
        // applicationContext field is filled separately.
        this.parentApplicationContext = applicationContext;
    }

    /**
     * The map's contents are ignored; any call just pushes the current token key to the properties
     * store again.
     */
    public void update(Map map) {
        syncTokenKeyToProperties();
    }

    /* 将当前的 token key 同步保存到数据库 */
    private void syncTokenKeyToProperties() {
        // Reads the key from the TokenUtil singleton and writes it through the propertiesComponent
        // bean, so applicationContext must already be set.
        String tokenKey = TokenUtil.getInstance().getTokenKey();
        PropertiesComponent propertiesComponent = applicationContext.getBean("propertiesComponent"
                , PropertiesComponent.class);
        propertiesComponent.syncUpdateTokenKey(tokenKey);
    }


    @Override
    public void init(FilterConfig filterConfig) {
        // Returns at once when both servlets already exist, so a repeated init does not rebuild
        // contexts or start timers twice.
        if (jaxrsServlet != null && iportalAppsServlet != null) {
            return;
        }
        // Set as a JVM-wide system property, so it affects every component in the process that
        // reads it, not only this handler.
        System.setProperty("ISERVER_DISABLE_ACCESSCONTROLALLOWORIGINHEADER", "true");

        // Must come first: it sets applicationContext, iportalSetting and the DAO fields that
        // every later step uses.
        loadServerConfiguration(filterConfig.getServletContext());
        // uploads in chunks keep their chunks' records in the portal's database
        if (httpServletFileStreamStorageHelper instanceof HttpServletFileStreamStorageHelperImpl) {
            ((HttpServletFileStreamStorageHelperImpl) httpServletFileStreamStorageHelper).setStreamStorageChunksContainer(
                    new StreamChunksContainerImpl(applicationContext.getBean(SqlSession.class)));
        }
        // 升级存储数据
        StorageManager.getInstance().upgradeDataStorage910();
        // These three servlets are only constructed here; they are initialized inside the try
        // block with the filter's servlet config.
        iportalAppsServlet = new IportalAppsJaxrsServletForJersey();
        mapViewerServlet = new MapViewerJaxrsServletForJersey();
        gatewayServlet = new GatewayServlet();

        // Created here and started later with iportalSetting.serviceCheckSetting once the security
        // environment and components are in place.
        checkServiceManager = new CheckServiceManager();

        try {
            ServletContext servletContext = filterConfig.getServletContext();
            // Publishes the storage helper and data publisher as servlet-context attributes keyed
            // by their interface, for code that has no Spring access.
            ServletContextUtil.setAtt(servletContext,HttpServletFileStreamStorageHelper.class,httpServletFileStreamStorageHelper);
            ServletContextUtil.setAtt(servletContext,DataPublisher.class,dataPublisher);
            iportalAppsServlet.init(getServletConfig(filterConfig));
            mapViewerServlet.init(getServletConfig(filterConfig));
            gatewayServlet.init(getServletConfig(filterConfig));

            // Bean of the database context; handed to the security environment below together with
            // the three permission DAOs and the realm listener.
            IportalSecurityComponent iportalSecurityComponent = applicationContext.getBean(
                    "iportalSecurityComponent", IportalSecurityComponent.class);
            SecurityEnviroment enviroment = SecurityUtility
                    .getSecurityEnviroment(filterConfig.getServletContext());
            // Each DAO is added separately, so all three must have been loaded by
            // loadServerConfiguration before this point.
            enviroment.addPermissionDAO(iportalPermissionDao);
            enviroment.addPermissionDAO(managerPermissionDao);
            enviroment.addPermissionDAO(builderPermissionDao);
            enviroment.addUsernamePasswordRealmListener(usernamePasswordRealmListener);
            enviroment.setSecurityBeans(iportalSecurityComponent);

            // Every @Service bean of the database context is wrapped by the security environment
            // before entering the registry, so registry users get the wrapped objects.
            List<Object> componentsList = wrapComponents(enviroment, applicationContext.getBeansWithAnnotation(Service.class));

            // findComponent returns the first match or null, so the publisher may receive null
            // when no such component exists.
            dataPublisher.setDataItemComponent(findComponent(componentsList, DataItemComponent.class));
            dataPublisher.setServiceInfoComponent(findComponent(componentsList,ServiceInfoComponent.class));
            // The publisher's own init runs only after both components are set, because it is
            // given them before starting.
            if (dataPublisher instanceof ComponentLifeCycle){
                ((ComponentLifeCycle) dataPublisher).init();
            }
            // Added unwrapped, after the wrapping step, so the registry holds the raw publisher
            // next to the wrapped services.
            componentsList.add(dataPublisher);
            interfaceContext.addComponents(componentsList);

            // Runs after addComponents so the JAX-RS context built inside can see every registered
            // component.
            initializer.initialize(filterConfig);

            iportalAppsServlet.setInterfaceContext(interfaceContext);

            // Read from a servlet-context attribute set by the host; both monitor utilities below
            // share this one manager.
            MonitorManager monitorManager = (MonitorManager) servletContext
                    .getAttribute("com.torrerio.server.impl.monitor.MonitorManager");
            MonitorNodesInfoUtils.getInstance().setMonitorManager(monitorManager);
            StorageManager.getInstance().setMonitorConfigManager(monitorManager.getMonitorConfigManager());

            checkServiceManager.start(iportalSetting.serviceCheckSetting);
            // The tasks invoker must be initialized before startAll is called.
            lifeCycleTasksInvoker.init();
            lifeCycleTasksInvoker.startAll();
            // The harvest manager gets the wrapped service, map and scene components so later
            // configuration events can harvest services through them.
            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            harvestSingleServiceManager.setServiceInfoComponent(findComponent(componentsList,ServiceInfoComponent.class));
            harvestSingleServiceManager.setViewerMapComponent(findComponent(componentsList,ViewerMapComponent.class));
            harvestSingleServiceManager.setSceneInfoComponent(findComponent(componentsList,SceneInfoComponent.class));
            serviceProxy = iportalSettingManager.getIportalSetting().serviceProxy;
            // Derived from the filter config through AbstractHandler and kept for the proxy server
            // and the cookie session listener.
            servletConfig = super.getServletConfig(filterConfig);

            // The steps below run in order; initProxyCookieKeeper must precede handle's cookie
            // logic, and startProxyServices needs the caches set up by the steps before it.
            initSpriteStorage();

            initProxyCookieKeeper();

            startProxyServices();

            loadMemoryConfigs();

            startRecentResourceRecording();

            startOperatedResourceRecordManager();

            registerSecurityRealms(servletContext);

            syncLicenseUserCount();

            disableHttpsCertificateChecks();

            // 创建管理员用户后，添加默认的资源根目录
            Manager.getInstance().addCreateAdminUserListener(new AfterAdminUserCreatedListener());
            AccessRecordCleanupTask accessRecordCleanupTask = AccessRecordCleanupTask.getInstance();
            // The cleanup task singleton is reconfigured from the current setting on each init.
            accessRecordCleanupTask.update(iportalSetting.accessRecordCleanupSetting);

            // Both calls write settings back through the setting manager after everything else is
            // started.
            updateResourceAuditSettings();
            encryptSensitiveInfo();

            // Null-tolerant: initDataMetaInfoDB skips the call when no DataItemComponent was
            // found.
            initDataMetaInfoDB(findComponent(componentsList,DataItemComponent.class));

            /* 创建 IPortal 使用的内置 OIDC 客户端 */
            initIPortalOidcClient(findComponent(componentsList, IOIDCConfigComponent.class));

        } catch (ServletException e) {
            // A ServletException from any servlet init is logged and rethrown unchecked, so the
            // host sees init fail instead of a half-started handler.
            logger.warn(e.getMessage(),e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the sensitive-info secret key with the output of StringEncryptionUtil.encrypt and
     * saves it under "sensitiveInfoSetting"; it runs on every init.
     */
    private void encryptSensitiveInfo() {
        String encrypt = StringEncryptionUtil.encrypt(iportalSettingManager.getIportalSetting().iportalSensitiveInfoSetting.secretKey);
        // A new setting object is built from the encrypted string rather than changing the
        // existing one.
        IportalSensitiveInfoSetting newSensitiveInfoSetting = new IportalSensitiveInfoSetting(encrypt);
        iportalSettingManager
                .updateSetting(newSensitiveInfoSetting,
                        "sensitiveInfoSetting",
                        new String[]{"sensitiveInfoSetting"},
                        new Class[]{IportalSensitiveInfoSetting.class});
    }

    /**
     * Saves the current resource audit list through the setting manager as it is, naming both the
     * list element and its item element and their classes.
     */
    private void updateResourceAuditSettings() {
        List<ResourceAuditSetting> newResourceAuditSettings = iportalSettingManager.getIportalSetting().resourceAuditSettings;
        iportalSettingManager.updateSetting(newResourceAuditSettings,
                "resourceAuditSettings", new String[]{
                        "resourceAuditSettings",
                        "resourceAuditSetting"},
                new Class[]{List.class, ResourceAuditSetting.class});
    }

    /**
     * Certificate checks are disabled only when a setting exists, has an httpsConfig, and that
     * config sets trustAllHttpsCertificates to true.
     */
    private void disableHttpsCertificateChecks() {
        /*
         * 仅在显式配置信任所有 HTTPS 证书时才禁用证书校验
         */
        if (iportalSettingManager == null || iportalSettingManager.getIportalSetting() == null) {
            // A missing manager or setting leaves the checks on.
            return;
        }

        if (iportalSettingManager.getIportalSetting().httpsConfig == null || !iportalSettingManager.getIportalSetting().httpsConfig.trustAllHttpsCertificates) {
            return;
        }

        DisableHttpsCertificateCheckUtil.disableChecks();
    }

    /**
     * Puts the key, resource and unauthenticated realms in front of the realms already known to
     * the web environment's security manager.
     */
    private void registerSecurityRealms(ServletContext servletContext) {
        // 注册认证 realm 到安全管理器
        WebEnvironment webEnvironment = WebUtils.getWebEnvironment(servletContext);
        // Fails with NullPointerException when no Shiro web environment is bound to the servlet
        // context.
        Preconditions.checkNotNull(webEnvironment);



        // Both realms come from the database context's bean factory, so they share its DAOs; the
        // unauthenticated realm is created here instead.
        KeyRealm keyRealm = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory().getBean(KeyRealm.class);

        IportalResourceRealm iportalResourceRealm = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory().getBean(IportalResourceRealm.class);

        UnauthenticatedRealm unauthenticatedRealm = new UnauthenticatedRealm();

        // Each call prepends, so with existing realms [R] the result becomes [key, R], then
        // [resource, key, R], then [unauthenticated, resource, key, R].
        addRealmToSecurityManager(webEnvironment.getSecurityManager(), keyRealm);

        addRealmToSecurityManager(webEnvironment.getSecurityManager(), iportalResourceRealm);
        addRealmToSecurityManager(webEnvironment.getSecurityManager(), unauthenticatedRealm);

        // Covers security managers that turn up later as request attributes: each such manager
        // gets the key and unauthenticated realms, but not the resource realm.
        servletContext.addListener(new ServletRequestAttributeListener() {
            @Override
            public void attributeReplaced(ServletRequestAttributeEvent servletRequestAttributeEvent) {

            }

            @Override
            public void attributeRemoved(ServletRequestAttributeEvent servletRequestAttributeEvent) {

            }

            @Override
            public void attributeAdded(ServletRequestAttributeEvent servletRequestAttributeEvent) {

                // Values that are not RealmSecurityManager are ignored by the helper, so this runs
                // for every added attribute at little cost; the two calls leave [unauthenticated,
                // key, ...].
                addRealmToSecurityManager(servletRequestAttributeEvent.getValue(), keyRealm);
                addRealmToSecurityManager(servletRequestAttributeEvent.getValue(), unauthenticatedRealm);
            }
        });
    }

    /**
     * Prepends the given realm unless the manager already holds an equal one; the parameter name
     * notwithstanding, it is used for all three realms.
     */
    private void addRealmToSecurityManager(Object value, Realm keyRealm) {
        if (value instanceof RealmSecurityManager) {
            RealmSecurityManager realmSecurityManager = ((RealmSecurityManager) value);
            // getRealms is read before setRealms so the existing realms keep their relative order
            // behind the new one.
            Collection<Realm> realms = realmSecurityManager
                    .getRealms();
            boolean contains = realms.contains(keyRealm);
            if (!contains) {
                List<Realm> realmsToSet = new ArrayList<>();
                realmsToSet.add(keyRealm);
                realmsToSet.addAll(realms);

                realmSecurityManager.setRealms(realmsToSet);
            }
        }
    }

    private void initProxyCache(IportalProxyCacheConfig iportalProxyCacheConfig) {
        // With a missing config or enable set to false the proxy cache wrapper is left as it was.
        if (iportalProxyCacheConfig == null || !iportalProxyCacheConfig.enable) {
            return;
        }

        ProxyCacheComponent proxyCacheComponent = null;

        switch (iportalProxyCacheConfig.type) {
            // For Redis a failed connection check leaves proxyCacheComponent null, and that null
            // is still handed to the wrapper below.
            case REDIS:
                CacheDao cacheDao = DaoTool.getRedisCacheDao(iportalProxyCacheConfig);
                if (cacheDao != null) {
                    proxyCacheComponent = new ProxyUseCacheComponentImpl();
                    proxyCacheComponent.setCacheDao(cacheDao);
                } else {
                    logger.warn("Redis cache server configuration verified failed, " +
                            "switch to no cache mode.");
                }
                break;
            // Any other type uses Ehcache and expects cacheServerConfig to be an
            // IportalProxyEhcacheConfig; another config class fails the cast.
            default:
                proxyCacheComponent = new ProxyUseCacheComponentImpl();
                IportalProxyEhcacheConfig proxyEhcacheConfig =
                        (IportalProxyEhcacheConfig) iportalProxyCacheConfig.cacheServerConfig;
                cacheDao = new EhcacheCacheImpl(proxyEhcacheConfig);
                proxyCacheComponent.setCacheDao(cacheDao);
                break;
        }

        // The wrapper bean is what the rest of the portal holds, so swapping its inner component
        // changes caching without replacing the bean.
        ProxyCacheComponentWrapper proxyCacheComponentWrapper =
                (ProxyCacheComponentWrapper) applicationContext.getBean("proxyCacheComponentWrapper");
        proxyCacheComponentWrapper.setProxyCacheComponent(proxyCacheComponent);
        // Cleared after the swap so the wrapper keeps no entries from before the switch.
        proxyCacheComponentWrapper.clear();
    }

    /**
     * 组件初始化时同步已有用户到计数器中
     */
    private void syncLicenseUserCount() {
        // Counts creators through the iportalUserDao bean and seeds the Manager's license user
        // counter with it.
        IportalUserDao iportalUserDao = (IportalUserDao) applicationContext.getBean("iportalUserDao");
        Integer currentCount = iportalUserDao.selectCreatorsCount();
        // One is subtracted when any creators exist: 5 creators set the counter to 4, while 0
        // stays 0.
        if (currentCount > 0) {
            currentCount -= 1;
        }

        // 同步 IportalLicense 中计算用户数量的计算器
        Manager.getInstance().getIportalLicenseUserCount().set(currentCount);
    }

    /**
     * 加载内存中的配置信息
     *
     */
    private void loadMemoryConfigs() {
        // Copies stored properties into the MemoryConfigManager singleton so later readers use the
        // in-memory values instead of querying the database.
        MemoryConfigManager paramsManager = MemoryConfigManager.getInstance();
        PropertiesDao propertiesDao = (PropertiesDao) applicationContext.getBean("propertiesDao");
        // mapviewer 配置
        paramsManager.setMapViewerConfig(
                propertiesDao.selectProperty("mapViewerConfig"));
        paramsManager.setInsightsConfig(
                propertiesDao.selectProperty("insightsConfig"));
        // mapdashboard 配置
        paramsManager.setMapDashboardConfig(propertiesDao.selectProperty("mapDashboardConfig"));
        // mycontent 选项卡配置
        MyContentTabComponent myContentTabComponent = (MyContentTabComponent) applicationContext
                .getBean("MyContentTabComponent");
        // Content tabs come from the MyContentTabComponent bean rather than from a stored
        // property.
        paramsManager.setContentTabsConfig(myContentTabComponent.getMyContentTabs());
        // dataviz 配置
        paramsManager.setDatavizConfig(
                propertiesDao.selectProperty("datavizConfig"));
        paramsManager.setInsightsConfigV2(
                propertiesDao.selectProperty("insightsConfigV2"));
        // mapstudio 配置
        paramsManager.setMapStudioConfig(
                propertiesDao.selectProperty("mapstudioConfig"));
        // 服务预览配置
        paramsManager.setServicePreviewConfig(
                propertiesDao.selectProperty("servicePreviewConfig"));
        // iPortal Web组件通用配置
        paramsManager.setAppCommonConfig(
                propertiesDao.selectProperty("appCommonConfig"));
        // 图片处理配置
        String iamgeProcessingConfig = propertiesDao.selectProperty("iamgeProcessingConfig");
        JSONObject iamgeProcessingJson = JSON.parseObject(iamgeProcessingConfig);
        ImageProcessingConfig imageProcessingConfig = JSON.toJavaObject(iamgeProcessingJson, ImageProcessingConfig.class);
        paramsManager.setImageProcessingConfig(imageProcessingConfig);

    }

    /**
     * 启用服务中心最近资源列表的记录
     */
    private void startRecentResourceRecording() {
        // Hands the recent-resource component to OperatedResourceUtil and starts its recording
        // with the argument 5000.
        UserRecentResourceComponent userRecentResourceComponent = (UserRecentResourceComponent) applicationContext
                .getBean("userRecentResourceComponent");
        OperatedResourceUtil.setUserRecentResourceComponent(userRecentResourceComponent);
        OperatedResourceUtil.startRecord(5000l);
    }

    /**
     * 启动资源操作记录管理
     */
    private void startOperatedResourceRecordManager() {
        UserRecentResourceComponent userRecentResourceComponent = (UserRecentResourceComponent) applicationContext
                .getBean("userRecentResourceComponent");
        // 记录资源操作记录进数据库
        operatedResourceRecordManager = new OperatedResourceRecordManager(userRecentResourceComponent);
        operatedResourceRecordManager.start();
    }

    /**
     * Protected so a subclass can change how the metadata store is started; a null component skips
     * it.
     */
    protected void initDataMetaInfoDB(DataItemComponent dataItemService) {
        // 异步初始化数据元信息库
        if(dataItemService != null){
            dataItemService.initDataMetaInfoDBAsync();
        }
    }

    /**
     * Wraps each bean once per interface its runtime class declares directly, feeding each result
     * into the next wrap.
     */
    private List<Object> wrapComponents(SecurityEnviroment enviroment,
                                         Map<String, Object> beans) {
        List<Object> result = new ArrayList<>();
        for (Object bean : beans.values()) {
            // getInterfaces lists only interfaces declared by the class itself, not those of its
            // superclasses; a bean declaring A then B becomes wrap(B, wrap(A, bean)).
            Class<?>[] interfaces = bean.getClass().getInterfaces();
            Object component = bean;
            for (Class clazz : interfaces) {
                component = wrapComponent(enviroment, clazz, component);
            }
            result.add(component);
        }
        return result;
    }

    /**
     * The raw Class from getInterfaces is passed through, hence the unchecked cast inside
     * SecurityEnviroment.wrap.
     */
    @SuppressWarnings("unchecked")
    private  <T> T wrapComponent(SecurityEnviroment enviroment, Class<T> clazz, T t) {
        return enviroment.wrap(clazz, t);
    }

    /**
     * Linear scan returning the first instance of the type in list order, or null when none
     * matches.
     */
    private <T> T findComponent(List<Object> list, Class<T> clz){
        for (Object component : list) {
            if (clz.isInstance(component)) {
                return clz.cast(component);
            }
        }
        return null;
    }

    /**
     * 重新载入内置的代理服务
     *
     * @param port 代理服务的监听端口
     */
    private void refreshBuiltinProxy(int port) {
        // Creates and stores the ServiceProxiedUrlUtils singleton from applicationContext the
        // first time it is missing.
        ServiceProxiedUrlUtils serviceProxiedUrlUtils = ServiceProxiedUrlUtils.getInstance();
        if (serviceProxiedUrlUtils == null) {
            serviceProxiedUrlUtils = ServiceProxiedUrlUtils.getInstance(applicationContext);
            ServiceProxiedUrlUtils.setInstance(serviceProxiedUrlUtils);
        }
        // Proxied service records are refreshed on every call, even when the proxy server itself
        // is left alone.
        serviceProxiedUrlUtils.updateAllProxiedService();
        if (serviceProxy.enableBuiltinProxy) {
            if (proxyServer != null) {
                // A running server on the same port is kept as is; for a different port it is
                // stopped and a new one is built.
                if (port == proxyServer.getPort()) {
                    return;
                } else {
                    proxyServer.stop();
                }
            }
            // An installed proxy web application takes priority; startWar gets the directory above
            // WEB-INF, that is config/proxy.
            File warXml = new File(Tool.getApplicationPath("./WEB-INF/config/proxy/WEB-INF/web.xml"));
            if (warXml.exists()) {
                proxyServer = new ProxyServer(serviceProxy.port);
                proxyServer.startWar(warXml.getParentFile().getParent());
            } else {
                // Without the web.xml the injected proxyServlet is embedded directly, using the
                // servlet config saved during init.
                proxyServer = new ProxyServer(proxyServlet, servletConfig, serviceProxy.port);
                proxyServer.start();
            }
        } else if (proxyServer != null) {
            proxyServer.stop();
            proxyServer = null;
        }
    }

    /**
     * Leaves every dependent field null when the host put no ServerConfiguration into the servlet
     * context.
     */
    private void loadServerConfiguration(ServletContext servletContext) {
        ServerConfiguration serverConfiguration = (ServerConfiguration) ServletContextUtils
                .getAttribute(servletContext, "com.torrerio.server.ServerConfiguration");
        if (serverConfiguration == null) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
        iportalSettingManager.setServerConfiguration(serverConfiguration);
        // Works on a copy of the manager's setting, so later updates to the manager do not change
        // this field.
        this.iportalSetting = new IportalSetting(iportalSettingManager.getIportalSetting());
        // 连接池配置初始化
        databaseContextBuilder
                .setDataSourceConnectionPoolInfo(iportalSetting.dataSourceConnectionPoolInfo);
        // 监听器
        databaseContextBuilder.setDatabaseContextListener(new IportalDatabaseContextListener());

        // 设置 serverConfiguration
        databaseContextBuilder.applicationContextConsumer
                .singleton(serverConfiguration);
        // 设置ApplicationContext父容器
        Optional.ofNullable(this.parentApplicationContext).ifPresent(databaseContextBuilder.applicationContextConsumer::setParentApplicationContext);

        databaseContextBuilder.setParentContext(parentApplicationContext);
        // connect builds the database context; getIportalDatabaseContext below depends on it
        // having run.
        databaseContextBuilder.connect();
        // 标记数据库上下文已创建
        servletContext.setAttribute("iportalDatabaseContext", true);


        // From here on all bean lookups in this handler go through the database context's bean
        // factory.
        applicationContext = databaseContextBuilder.getIportalDatabaseContext()
                .getBeanFactory();

        iportalPermissionDao = (PermissionDAO) applicationContext
                .getBean("iportalPermissionDao");
        managerPermissionDao = (PermissionDAO) applicationContext
                .getBean("managerPermissionComponent");
        usernamePasswordRealmListener = (UsernamePasswordRealmListener) applicationContext
                .getBean("iportalPermissionDao");
        // LocalServicesRegister receives both the database context and the copied setting.
        localServicesRegister.setIportalDatabaseContext(databaseContextBuilder.getIportalDatabaseContext());
        localServicesRegister.setIportalSetting(iportalSetting);
        builderPermissionDao = (PermissionDAO) applicationContext
                .getBean("builderPermissionDao");
        propertiesDao = (PropertiesDao) applicationContext.getBean("propertiesDao");
        directoryInfoDao = (DirectoryInfoDao) applicationContext.getBean("directoryInfoDao");
        // Later changes to the server configuration reach this handler through
        // ServerConfigListener.
        serverConfiguration.addListener(new ServerConfigListener());
    }

    /**
     * True when the servlet context maps the path to a URL with a path, meaning a packaged file
     * exists for it.
     */
    private static boolean resourceExists(ServletContext servletContext, String pathInfo) throws MalformedURLException {
        URL url = servletContext.getResource(pathInfo);
        if (url != null && url.getPath() != null) {
            return true;
        }
        return false;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Routing is by path prefix; branches other than /gateway fall through to the shared
        // post-processing steps at the end.
        String pathInfo = getPathInfo(request);
        // Matches "/" or the context path plus "/": with context "/iportal", both "/" and
        // "/iportal/" go to the root route.
        if (pathInfo.equalsIgnoreCase("/") || pathInfo.equalsIgnoreCase(request.getContextPath() + "/")) {
            webDispatcher.dispatch(request,response,"/",pathInfo);

        } else if (!pathInfo.startsWith("/web/uri") && (pathInfo.startsWith("/web/") || StringUtils.equalsIgnoreCase(pathInfo, "/web") || pathInfo.startsWith("/web."))) {
            webDispatcher.dispatch(request,response,"/web",pathInfo);

        } else if (pathInfo.startsWith("/gateway/")) {
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("/gateway", gatewayServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
            return;
        } else if (pathInfo.startsWith("/apps")) {
            // An existing static file under /apps is left to other handlers unmarked, except the
            // listed paths, which go to the servlets even when a file exists.
            if (resourceExists(request.getServletContext(), pathInfo) &&
                    !pathInfo.startsWith("/apps/mapstyler/config/msConfig.js")
                    && !pathInfo.equals("/apps/insights")
                    && !pathInfo.equals("/apps/mapdashboard")
                    && !pathInfo.equals("/apps/earth")) {
                return;
            }
            // Viewer static files go to the map viewer servlet under "/apps/viewer"; all other
            // /apps paths go to the apps servlet.
            if (pathInfo.startsWith("/apps/viewer/static")) {
                WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("/apps/viewer", mapViewerServlet);
                requestDispatcher.forward(request, response);
            } else {
                WebAppRequestDispatcher webAppRequestDispatcher = new WebAppRequestDispatcher("/apps", iportalAppsServlet);
                webAppRequestDispatcher.forward(request, response);
            }
        } else if (pathInfo.startsWith("/_initPortal")) {
        } else {
            // Paths outside these prefixes are not marked finished, so other handlers may still
            // take them.
            return;
        }
        // 服务自动注册
        LocalServicesRegister.getInstance().setLocalDirectoryServicesURL(request);
        // 设置处理完成
        this.setHandleFinished(request);
        // Login recording runs before the cookie keeper update, because it treats an existing
        // keeper entry as proof the session was already recorded.
        recordUserLogin(request);
        addOrUpdateToCookieKeeper(request, response);
    }

    private void recordUserLogin(HttpServletRequest request) {
        // Only authenticated subjects with an existing session are recorded; getSession(false)
        // does not create one.
        Subject subject = ThreadContext.getSubject();
        if (subject == null || !subject.isAuthenticated() || subject.getSession(false) == null) {
            return;
        }
        // 允许使用GUEST授权未登录用户访问 需要过滤登录流水
        Session session = subject.getSession(false);
        // A keeper entry for this session id means an earlier request already recorded it, so each
        // session logs one login.
        if (proxyCookieKeeper.getValue(session.getId().toString()) != null) {// 登录过
            return;
        }
        String userName = subject.getPrincipal().toString();
        if ("GUEST".equals(userName)) {
            return;
        }

        // A principal the Manager does not know is logged out instead of recorded.
        if (Manager.getInstance().getUser(userName) == null) {// 并不是真实用户
            ThreadContext.getSubject().logout();
            return;
        }

        // Only subjects holding the general user privilege are recorded.
        if (!subject.isPermitted("portal:user:generalPrivilege")) {// 只记录普通用户的登录
            return;
        }
        UserLoginInfo userLoginInfo = new UserLoginInfo();
        userLoginInfo.userName = userName;
        // The login time is the session start time, not the time of this request.
        userLoginInfo.loginTime = session.getStartTimestamp().getTime();

        userLoginInfo.ip = request.getRemoteAddr();
        UserLoginInfoComponent userLoginInfoComponent = (UserLoginInfoComponent) applicationContext.getBean("userLoginInfoComponent");
        userLoginInfoComponent.addUserLoginInfo(userLoginInfo);
    }

    /**
     * Keeps the keeper entry for the current session up to date, but only when its id also appears
     * among the ids found on the response or request.
     */
    protected void addOrUpdateToCookieKeeper(HttpServletRequest request, HttpServletResponse response) {
        Subject subject = ThreadContext.getSubject();
        // Unauthenticated requests and the GUEST principal add nothing to the keeper.
        if (subject == null || subject.getPrincipal() == null) {
            return;
        }
        if (subject.getPrincipal().equals("GUEST")) {
            return;
        }
        List<String> sessionIds = collectSessionIds(request, response);
        String onlineSessionId = null;
        String sessionId = null;

        Session session = subject.getSession(false);
        // onlineSessionId and sessionId hold the same value; without a session both stay null and
        // the blank check returns.
        if (session != null) {
            sessionId = session.getId().toString();
            onlineSessionId = sessionId;
        }
        if (StringUtils.isBlank(sessionId)) {
            return;
        }
        // Only ids equal to the live session id are used, so requests carrying a different session
        // id leave the keeper unchanged.
        for (String aId : sessionIds) {
            if (!onlineSessionId.equals(aId)) {
                continue;
            }
            // A new entry is filled with the user's name and roles; an existing one keeps them and
            // only its access time changes.
            ProxyCookieContent content = proxyCookieKeeper.getValue(sessionId);
            if (content == null) {
                content = new ProxyCookieContent();
                // user值存放
                fillCookieUser(content);
            }

            content.lastAccessTime = System.currentTimeMillis();
            proxyCookieKeeper.putElement(sessionId, content);
        }
    }

    private List<String> collectSessionIds(HttpServletRequest request, HttpServletResponse response) {
        // Ids the response is setting are preferred; request cookies are read only when the
        // response has none.
        List<String> sessionIds = UrlTool.getResponseSessionIds(response);
        if (CollectionUtils.isNotEmpty(sessionIds)) {// 先看下Response
            return sessionIds;
        }
        return UrlTool.getRequestCookies(request);
    }

    private void initSpriteStorage() {
        // The switch has only a default branch, so every spriteStoreType ends with local sprite
        // storage.
        IportalSetting setting = iportalSettingManager.getIportalSetting();
        SpritesLocalStorageComponentImpl spritesStorage = new SpritesLocalStorageComponentImpl();
        if (setting.mapViewerSetting != null) {
            switch (setting.mapViewerSetting.spriteStoreType) {
                default:
                    spritesStorage = new SpritesLocalStorageComponentImpl();
                    break;
            }
        }

        // The wrapper bean is what other code uses; this only swaps its inner component.
        SpritesStorageComponentWrapper spritesStorageComponentWrapper = applicationContext
                .getBean("spritesStorageComponentWrapper", SpritesStorageComponentWrapper.class);
        spritesStorageComponentWrapper.setComponent(spritesStorage);
    }

    /**
     * (重新)初始化ProxyCookieKeeper以及相关定时任务
     */
    private void initProxyCookieKeeper() {
        // Uses the ProxyCookieKeeper singleton and initializes its cache from the cookieStorage
        // setting.
        proxyCookieKeeper = ProxyCookieKeeper.getInstance();
        proxyCookieKeeper.initCache(iportalSettingManager.getIportalSetting().cookieStorage);

        // 定期清除Cookie中过期的条目
        proxyCookieExpireTimer = new Timer("Proxy_Cookie_Expire_Cleaner");
        ProxyCookieTask cookieTask = new ProxyCookieTask();
        // 20 * 60 * 1000 = 1,200,000 ms, i.e. twenty minutes, used both as first delay and period.
        int scanInterval = 20 * 60 * 1000;

        proxyCookieExpireTimer.schedule(cookieTask, scanInterval, scanInterval);
        // The session listener holds this keeper instance, and the keeper is destroyed in destroy.
        servletConfig.getServletContext().addListener(new ProxyCookieSessionListener(proxyCookieKeeper));
    }


    private void startProxyServices() {
        // 初始化资源访问量辅助时间片
        if (!SupermapOnlineUtil.isSuperMapOL()) {
            resAccessStatAssistedTaskManager = new ResAccessStatAssistedTaskManager();
            resAccessStatAssistedTaskManager.start(iportalSetting.serviceProxy);
        }

        // The token key is synced even when the proxy is disabled, since this runs before the
        // enable check.
        syncTokenKeyToProperties();


        if (serviceProxy == null || !serviceProxy.enable) {
            return;
        }

        // The steps from here run only when serviceProxy exists and is enabled.
        syncJsonWebTokenSetting();

        // 配置代理缓存
        initProxyCache(serviceProxy.cacheConfig);

        // Uses the configured port; refreshBuiltinProxy also decides on its own whether the
        // built-in server runs.
        refreshBuiltinProxy(serviceProxy.port);

        proxyVisitCountTimer = new java.util.Timer("Proxy_Visit_Count_Cleaner");
        KeyAccessCountCleanerTask keyAccessCountCleanerTask =
                new KeyAccessCountCleanerTask(applicationContext);
        // Next run time from TimeUtil.getNextHoursZeroTime with the current time and 1.
        Long nextTimesmap = com.torrerio.iportal.web.utils.TimeUtil
                .getNextHoursZeroTime(System.currentTimeMillis(), 1);
        // The cleaner runs once synchronously on this thread before being scheduled.
        keyAccessCountCleanerTask.run();

        // Then repeats every 60 * 60 * 1000 = 3,600,000 ms, one hour, starting at the computed
        // time.
        proxyVisitCountTimer.schedule(keyAccessCountCleanerTask, new Date(nextTimesmap),
                60 * 60 * 1000);
    }

    /**
     * 将当前的 JsonWebTokenSetting 同步到数据库
     */
    private void syncJsonWebTokenSetting () {
        // Does nothing when JwkUtil holds no setting; otherwise stores the setting as a fastjson
        // string through propertiesComponent.
        JsonWebTokenSetting jwtSetting = JwkUtil.getInstance().getJsonWebTokenSetting();
        if (jwtSetting != null) {
            PropertiesComponent propertiesComponent =
                    applicationContext.getBean("propertiesComponent", PropertiesComponent.class);
            propertiesComponent.syncUpdateJsonWebTokenSetting(JSON.toJSONString(jwtSetting));
        }
    }

    /**
     * Re-reads the proxy setting; the proxy cache and count timer from startProxyServices are not
     * rebuilt here.
     */
    private void reloadServiceProxy() {
        serviceProxy = iportalSettingManager.getIportalSetting().serviceProxy;
        // When enabled, refreshBuiltinProxy restarts the server only if the port changed or the
        // built-in proxy was toggled.
        if (serviceProxy != null && serviceProxy.enable) {
            refreshBuiltinProxy(serviceProxy.port);
        } else if (proxyServer != null) {
            proxyServer.stop();
            proxyServer = null;
        }
    }

    /**
     * Removes a keeper entry for every cookie id on the request, whether or not it belongs to the
     * logged-out session.
     */
    private void removeCookieKeeperEntries(HttpServletRequest request) {
        List<String> sessionIds = UrlTool.getRequestCookies(request);
        for (String aId : sessionIds) {
            proxyCookieKeeper.removeElement(aId);
        }
    }

    @Override
    public void after(HttpServletRequest request, HttpServletResponse response) {
        // Runs after handling; any URI containing the logout path triggers the removal.
        if(StringUtils.contains(request.getRequestURI(),"/services/security/logout")){
            removeCookieKeeperEntries(request);
        }
    }

    private void fillCookieUser(ProxyCookieContent proxyCookieContent) {
        Subject subject = ThreadContext.getSubject();
        if (subject == null || subject.getPrincipal() == null) {
            return;
        }
        // The user is looked up by principal name; an unknown user leaves the content empty.
        User user = Manager.getInstance().getUser(subject.getPrincipal().toString());
        if (user != null) {
            proxyCookieContent.userName = user.name;
            if (user.roles != null) {
                int len = user.roles.length;
                proxyCookieContent.roles = new String[len];
                // Roles are copied into a new array so the cookie content does not share the
                // User's array.
                System.arraycopy(user.roles, 0, proxyCookieContent.roles, 0, len);
            }
        }
    }

    @Override
    public void destroy() {
        // Expects a completed init: the invoker, service checker, cookie keeper and
        // applicationContext are used without null checks.
        lifeCycleTasksInvoker.stopAll();
        checkServiceManager.dispose();
        if (resAccessStatAssistedTaskManager != null) {
            resAccessStatAssistedTaskManager.dispose();
        }

        if (dataPublisher instanceof ComponentLifeCycle) {
            ((ComponentLifeCycle) dataPublisher).destroy();
        }
        StorageManager.getInstance().destroy();
        // The two singletons are cleared so a later init builds fresh instances.
        ServiceProxiedUrlUtils.setInstance(null);
        LocalServicesRegister.setInstance(null);
        // 释放内存中的资源
        proxyCookieKeeper.destroy();
        if (proxyServer != null) {
            proxyServer.stop();
        }
        ((ProxyCacheComponentWrapper) applicationContext
                .getBean("proxyCacheComponentWrapper"))
                .destroy();
        if (proxyCookieExpireTimer != null) {
            proxyCookieExpireTimer.cancel();
        }
        if(proxyVisitCountTimer != null){
            proxyVisitCountTimer.cancel();
        }
        DaoConcurrentTaskImpl daoConcurrentTask=((DaoConcurrentTaskImpl) applicationContext
                .getBean("daoConcurrentTask"));
        daoConcurrentTask.shutDownExecutorService();
        ((ResourcesCountSnapShotComponent)this.applicationContext.getBean("resourcesCountSnapShotComponent")).destory();
        ((UserCountSnapShotComponent)this.applicationContext.getBean("userCountSnapShotComponent")).destory();
        MailUtil.destroy();
        // The registry is static, so it is emptied explicitly rather than discarded with this
        // instance.
        interfaceContext.clearComponents();
        databaseContextBuilder.getDatabaseContextContainer().destroyAndRemove("iportalDatabaseContext");
        UserProfileCache.getInstance().destroy();
        ArcgisTokenCache.getInstance().destroy();
        ProxiedTileCache.getInstance().destroy();
        if (iportalAppsServlet != null) {
            iportalAppsServlet.destroy();
        }
        if (mapViewerServlet != null) {
            mapViewerServlet.destroy();
        }
        if (gatewayServlet != null) {
            gatewayServlet.destroy();
        }
        if (jaxrsServlet != null) {
            jaxrsServlet.destroy();
        }
        // jaxrsApplicationContext is set only when the initializer ran, so the Jersey servlet is
        // destroyed in that case only.
        if(jaxrsApplicationContext != null){
            jaxrsServletForJersey.destroy();
            jaxrsApplicationContext.close();
        }
        // Recording is stopped before its manager is destroyed, matching the order used when they
        // were started.
        OperatedResourceUtil.stopRecord();
        if (operatedResourceRecordManager != null) {
            operatedResourceRecordManager.destroy();
        }
        ResourceExportTaskManager.getInstance().dispose();
        ResourceImportTaskManager.getInstance().dispose();

        IportalLicenseChecker.destroy();
        // AbstractHandler's own destroy runs last, after all resources created by this handler are
        // released.
        super.destroy();
    }

    /**
     * Reacts to runtime configuration changes: portal setting updates reload the proxy, and
     * component settings trigger service harvesting.
     */
    private class ServerConfigListener extends AbstractServerConfigurationListener {
        @Override
        public void onIportalSettingUpdated(IportalSetting iportalSetting) {
            // The argument is ignored; reloadServiceProxy reads the current setting from the
            // manager.
            reloadServiceProxy();
        }

        @Override
        public void onComponentSettingAdded(ComponentSetting componentSetting) {
            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            // StringUtils.split yields null for null and an empty array for ""; for name "c" and
            // "a,b" it harvests "c/a" and "c/b".
            String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, ",");
            if (interfaceNames != null) {
                for (String interfaceName : interfaceNames) {
                    harvestSingleServiceManager.harvest(componentSetting.name + "/" + interfaceName);
                }
            }
        }

        @Override
        public void onComponentSettingUpdated(ComponentSetting oriComponentSetting, ComponentSetting newComponentSetting) {
            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            String[] oriInterfaces = StringUtils.split(oriComponentSetting.interfaceNames, ",");
            String[] newInterfaces = StringUtils.split(newComponentSetting.interfaceNames, ",");
            // Only interfaces new in the update are harvested: from "a,b" to "b,c" harvests
            // "name/c"; removed interfaces are not handled here.
            List oriLists = oriInterfaces == null ? Collections.emptyList() : Arrays.asList(oriInterfaces);
            if (newInterfaces != null) {
                for (String interfaceName : newInterfaces) {
                    if (!oriLists.contains(interfaceName)) {
                        harvestSingleServiceManager.harvest(newComponentSetting.name + "/" + interfaceName);
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it uses this handler's propertiesDao and directoryInfoDao as loaded by
     * loadServerConfiguration.
     */
    public class AfterAdminUserCreatedListener implements Manager.CreateAdminUserListener{

        @Override
        public void adminUserCreated() {
            DirectoryInfoUtil.dynamicAddResourceDefaultRootDir(propertiesDao, directoryInfoDao);
        }
    }


    /**
     * 初始化 IPortal 使用的内置 OIDC 客户端
     */
    protected void initIPortalOidcClient(IOIDCConfigComponent oidcConfigComponent) {
        // Without the OIDC component no clients are created.
        if (oidcConfigComponent == null) {
            return;
        }

        String iportalWebClientId = "iportal-web";
        String copilotClientId = "iportal-copilot";

        // Each client is added only when missing, so settings of an existing client are not
        // overwritten on restart.
        if (oidcConfigComponent.getClientInfo(iportalWebClientId) == null) {
            addPublicOidcClient(iportalWebClientId, oidcConfigComponent);
        }

        if (oidcConfigComponent.getClientInfo(copilotClientId) == null) {
            addPublicOidcClient(copilotClientId, oidcConfigComponent);
        }
    }

    /**
     * Sets only the client id and enables cookie grants and the authorization code flow; other
     * fields keep ClientInfo's defaults.
     */
    protected void addPublicOidcClient(String clientId, IOIDCConfigComponent oidcConfigComponent) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.clientId = clientId;
        clientInfo.cookieGrantsEnabled = true;
        clientInfo.authorizationCodeFlowEnabled = true;
        oidcConfigComponent.addOrUpdateClientInfo(clientInfo);
    }

    /**
     * Injected before init, which passes the helper a database chunk container when it is the
     * default implementation.
     */
    public void setHttpServletFileStreamStorageHelper(HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper) {
        this.httpServletFileStreamStorageHelper = httpServletFileStreamStorageHelper;
    }

    public void setLocalServicesRegister(LocalServicesRegister localServicesRegister) {
        this.localServicesRegister = localServicesRegister;
    }

    /**
     * Injected before init, which gives the publisher its components and adds it unwrapped to the
     * registry.
     */
    public void setDataPublisher(DataPublisher dataPublisher) {
        this.dataPublisher = dataPublisher;
    }

    /**
     * Used only when no proxy web application is installed and the built-in proxy has to embed a
     * servlet.
     */
    public void setProxyServlet(ProxyServlet proxyServlet) {
        this.proxyServlet = proxyServlet;
    }

    /**
     * Must be set before init, which calls init and startAll on it; destroy calls stopAll.
     */
    public void setLifeCycleTasksInvoker(LifeCycleTasksInvoker lifeCycleTasksInvoker) {
        this.lifeCycleTasksInvoker = lifeCycleTasksInvoker;
    }

    /**
     * Returns the static registry shared by all instances; it is empty before init and after
     * destroy.
     */
    public static InterfaceContext getInterfaceContextInstance() {
        return interfaceContext;
    }

}
