/*
 * Acts as the security gate for the web application. init loads the Shiro environment from the ini
 * file and the server configuration, connects the permission DAOs, realm listeners and the Manager
 * singleton, and then creates one Jersey servlet for security endpoints and another that renders
 * permission-denied responses. For each request, handle skips help, setup, static and env-check
 * paths, binds the Shiro security manager to the thread in preHandle, authenticates through the
 * Shiro filter and a recording filter chain, resolves the current user name, and forwards
 * /security paths to the security servlet. after clears the thread state that preHandle and
 * bindSecurityContext set. syncServicesPermission keeps the stored service permissions in step
 * with the configured components; it runs at init and on each update outside cluster-controllable
 * mode.
 */
package com.torrerio.server.host.webapp.handlers;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.SQLConfigImpl;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterMembersListener;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.UnauthorizedResult;
import com.torrerio.services.rest.annotations.PATCH;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.AccountInfoComplianceChecker;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.ClientIdentifyType;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.ExtendedUserStorage;
import com.torrerio.services.security.GenerateTokenPostParameter;
import com.torrerio.services.security.GetPasswordServiceClassType;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.JwtUtil;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.MyShiroFilter;
import com.torrerio.services.security.PBKDF2PasswordService;
import com.torrerio.services.security.PermissionDAOs;
import com.torrerio.services.security.SecurityEnviroment;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityServerConfiguration;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.security.ShiroEnvironmentLoaderListener;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SystemPermissionDAO;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.security.UsernamePasswordRealm;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.security.captcha.commontypes.CaptchaIdentityInfo;
import com.torrerio.services.security.captcha.utils.ticket.CaptchaTicketUtil;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecurityContext;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.mgt.AbstractRememberMeManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.apache.shiro.web.util.WebUtils;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * @Description:安全过滤处理Handler类
 */
public class SecurityHandler extends AbstractHandler {


    /**
     * Jersey servlet that serves /security requests. init creates it once, and the null check
     * there keeps a repeated init from replacing it.
     */
    private SecurityJaxrsServletForJersey securityJerseyServlet;

    /**
     * iPortal 自定义的未授权返回结果的请求属性名
     */
    private static final String UNAUTHORISE_RESULT_ATTRIBUTE = "iportal_unauthorise_result";
    /**
     * Request attribute holding a map that PermissionDeniedResource.getCustomVariables merges into
     * the error template's variables.
     */
    private static final String UNAUTHORISE_RESULT_CUSTOM_VARIABLES_ATTRIBUTE = "iportal_unauthorise_result_customVariables";
    /**
     * Request attribute that handle sets when a ServletException wraps an HttpException.
     * createPermissionDeniedResponse rethrows that exception instead of building a 401 response.
     */
    private static final String DOES_NOT_EXIST_ERROR_ATTRIBUTE = "does_not_exist_error";

    /**
     * Classpath location of an optional Spring XML context. When it is absent,
     * loadExtendedUserStorages returns an empty list.
     */
    private static final String EXTENDED_USER_STORAGE_CONFIG_PATH = "security/extendedUserStorageConfig.xml";

    /**
     * Captures the _clusteruser query value up to the next ampersand. For a=1&_clusteruser=u1&b=2,
     * group 1 is u1. The whole query must match, which the leading and trailing .* allow.
     */
    private static final Pattern CLUSTER_USER_PATTERN = Pattern.compile(".*&?_clusteruser=([^&]*).*");

    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(SecurityHandler.class, resourceManager);

    /**
     * Shiro filter whose security manager preHandle binds to the thread and which
     * doAuthenticateAndAuthorizate runs on protected requests.
     */
    private MyShiroFilter shiroFilter = new MyShiroFilter();
    /**
     * Loads the Shiro environment and exposes the named objects that init looks up
     * (securityInfoDao, permissionDAOs, usernamepasswordrealm).
     */
    private ShiroEnvironmentLoaderListener shiroEnvironmentLoaderListener = new ShiroEnvironmentLoaderListener();

    /**
     * Follows the manager's security switch through a listener registered in init. init sets it
     * false when Shiro setup throws.
     */
    private boolean securityEnabled = true;
    /**
     * Decides whether /manager requests must authenticate. When false, those requests are logged
     * in with a built-in system token instead.
     */
    private boolean adminSecurityEnabled = true;

    /**
     * Manager singleton captured after setup. It stays null when init returns early, which is why
     * handle and the listeners check it.
     */
    private Manager manager;

    /**
     * Shiro security manager from the loader listener. handle uses it to build a subject when none
     * is bound to the thread.
     */
    private DefaultWebSecurityManager webSecurityManager;

    /**
     * Servlet path that isLogout compares exactly. Logout requests skip subject binding and are
     * not forwarded to the security servlet.
     */
    public static final String LOGOUTURI = "/services/security/logout";

    /**
     * Under this prefix and the next one, setup-admin and setup-license requests bypass all
     * security handling.
     */
    private static final String SETUP_PREFIX = "/setup";
    private static final String KEY_SETUP_PREFIX = "/_setup";

    /**
     * Shared token utility. refreshTokenKey sets its key from the config, and
     * DefaultInterfaceContext hands it to the security servlet.
     */
    private TokenUtil tokenUtil = TokenUtil.getInstance();

    private JwkUtil jwkUtil = JwkUtil.getInstance();

    /**
     * Servlet running PermissionDeniedApplication. handle forwards to it when a ServletException
     * escapes request processing.
     */
    private JaxrsServletForJersey permissionDeniedServlet = new JaxrsServletForJersey();
    private ServerConfiguration serverConfiguration;
    /**
     * Last generated cluster service token. update regenerates it when it is null or when the
     * token key has changed.
     */
    private String serviceToken = null;
    private ServiceBeanPermissionDAO serviceBeanPermissionDao;
    private SecurityInfoDAO securityInfoDao;
    private Config config;

    /**
     * Passes the handlers that run before this one to AbstractHandler.
     */
    public SecurityHandler(List<AbstractHandler> beforeCallers) {
        super(beforeCallers);
    }

    public SecurityHandler() {
        //do nothing
    }

    /**
     * The order of steps matters. The ini file is cleaned and converted before the loader listener
     * reads it, the DAOs come from the loaded environment before the Manager is built, and
     * Manager.setInstance must have run before the code after the try block calls
     * Manager.getInstance.
     */
    @Override
    public void init(FilterConfig config) {
        // Config is read from a servlet context attribute. A value that is not a Config gives
        // null, which skips building the Manager and makes syncServicesPermission return early.
        Object obj = config.getServletContext().getAttribute("com.torrerio.serverconfig");
        this.config = obj instanceof Config ? (Config) obj : null;
        // 初始化集群相关环境
        initClusterControllableEvn(this.config);

        // In cluster-controllable mode no security setup is done. handle then only answers
        // /security requests with 403.
        if (isClusterControllable()) {
            return;
        }

        serverConfiguration = (ServerConfiguration) config.getServletContext().getAttribute(
                "com.torrerio.server.ServerConfiguration");
        /*
         * 初始化Shiro 环境，加载用户、角色、权限信息
         */
        try {
            File shiroIniFile = ShiroUtil.getShiroIniFile(null);
            File oldConfigFile = shiroIniFile;
            // When the ini file exists, its URL sections are stripped first. oldConfigFile takes
            // what convertIfNotCurrentVersion returns and is later passed to SecurityInfoImporter,
            // while shiroIniFile keeps the stripped file that the Manager receives.
            if (shiroIniFile.exists()) {
                shiroIniFile = ShiroIniUtil.removeShiroUrlsIfExists(shiroIniFile);
                oldConfigFile = ShiroIniUtil.convertIfNotCurrentVersion(shiroIniFile);
            }

            // The environment must be initialized before any getObject or getSecurityManager call
            // below, because those read from it.
            shiroEnvironmentLoaderListener.contextInitialized(config.getServletContext());

            securityInfoDao = shiroEnvironmentLoaderListener.getObject("securityInfoDao", SecurityInfoDAO.class);
            serviceBeanPermissionDao = shiroEnvironmentLoaderListener.getObject("securityInfoDao",
                    ServiceBeanPermissionDAO.class);
            SecuritySetting securitySetting = getServer().getConfig().getSecuritySetting();
            // The password error counter limits come from the server's own config, not from
            // this.config.
            UserAuthenticateFailedCounter.setSetting(securitySetting.passwordProtectedSetting
                    .getUserPasswordErrorCounterSetting());
            SecuritySetting setting = (this.config != null) ? this.config.getSecuritySetting() : null;
            this.webSecurityManager = (DefaultWebSecurityManager) shiroEnvironmentLoaderListener.getSecurityManager();
            // Remember-me cookies are encrypted with the EncryptionManager token key, so cookies
            // written under another key will not decrypt.
            setRemoberMeManagerCipherKey(this.webSecurityManager, EncryptionManager.getInstance().getTokenKey());
            Manager myManager = null;

            // The Manager is built only when a security setting exists. Inside, the DAOs and
            // password service are set before reloadStorage, then the compliance checker, password
            // history count and ini import run, and a final reload precedes publishing it as the
            // singleton.
            if (setting != null) {
                myManager = new Manager(shiroIniFile, setting, this.webSecurityManager);

                myManager.setBeanPermissionDAO(serviceBeanPermissionDao);
                myManager.setSecurityInfoDAO(securityInfoDao);
                setPasswordServiceToManager(securityInfoDao, myManager);
                myManager.reloadStorage();

                // 使用帐号密码安全策略
                setAccountInfoComplianceCheckerToManager(myManager, this.config);

                securityInfoDao.setFormPasswordSavedCount(securitySetting.passwordProtectedSetting.getPasswordDiffCount());
                SecurityInfoImporter.importFromIni(oldConfigFile, securityInfoDao, serviceBeanPermissionDao);
                myManager.reload(false);
                Manager.setInstance(myManager);
            }

            // Registers a listener so that later changes to serverConfiguration also update
            // service bean permissions through the DAO.
            serverConfiguration.addListener(new UpdateServiceBeanAuthorisationListener(serverConfiguration,
                    serviceBeanPermissionDao));

                /*
                 * 设置一个没有安全验证的 serverConfiguration
                 */
            config.getServletContext().setAttribute("com.torrerio.server.ServerConfiguration.nosecurity",
                    serverConfiguration);

            // The filter is initialized only after the environment is loaded, and its security
            // manager becomes the one ShiroUtil hands out.
            shiroFilter.init(config);
            ShiroUtil.setShiroSecurityManager(shiroFilter.getSecurityManager());

            NotifyPermissionDAOListener listener = new NotifyPermissionDAOListener();

            PermissionDAOs permissionDAOs = shiroEnvironmentLoaderListener.getObject("permissionDAOs", PermissionDAOs.class);
            // Collects the permission DAOs, the realm with its extended user storages, and the
            // change listener, so that SecurityUtility can publish them to the servlet context.
            DefaultSecurityEnviroment securityEnviroment = new DefaultSecurityEnviroment(permissionDAOs);
            SecurityEnviroment eventSource = securityEnviroment;
            UsernamePasswordRealm realm = shiroEnvironmentLoaderListener
                    .getObject("usernamepasswordrealm", UsernamePasswordRealm.class);
            List<ExtendedUserStorage> userStorages = loadExtendedUserStorages();
            realm.setExtendedUserStorage(userStorages);

            securityEnviroment.setUsernamePasswordRealm(realm);
            securityEnviroment.setSecurityInfoDao(securityInfoDao);
            securityEnviroment.setNotifyPermissionDAOListener(listener);

            securityEnviroment.addPermissionDAO(serviceBeanPermissionDao);
            securityEnviroment.addPermissionDAO(new SystemPermissionDAO());

            // Registers every environment object that implements UsernamePasswordRealmListener,
            // except securityInfoDao. That object is instead given to the Manager as its extended
            // user store below.
            for (Object needRegiste : shiroEnvironmentLoaderListener.getObjects().values()) {
                if (needRegiste.equals(securityInfoDao)) continue;
                if (needRegiste instanceof UsernamePasswordRealmListener) {
                    eventSource.addUsernamePasswordRealmListener((UsernamePasswordRealmListener) needRegiste);
                }
            }
            myManager.setExtendedUserStore(shiroEnvironmentLoaderListener.getObject("securityInfoDao",
                    UsernamePasswordRealmListener.class));
            // The Manager also receives realm events, after the environment objects registered
            // above.
            eventSource.addUsernamePasswordRealmListener(myManager);
            SecurityUtility.setSecurityEnviroment(config.getServletContext(), securityEnviroment);
            SecurityUtility.setSecurityInfoDAO(config.getServletContext(), securityInfoDao);

            ExtendedOAuthManager.setInstance(new ExtendedOAuthManager());

            // Loads JWK keys from the JSON web token setting, so authenticateSubject can verify
            // tokens whose kid header matches the local key id.
            jwkUtil.init(getServer().getConfig().getSecuritySetting().jsonWebTokenSetting);

                /*
                 * 同步服务的权限信息
                 */
            syncServicesPermission(this.serviceBeanPermissionDao);
        } catch (Exception ex) {
            // Any failure disables security and returns before the Manager, the servlets and the
            // service token are set up.
            logger.warn("security init fail");
            logger.warn(ex.getMessage());
            logger.debug("security init fail", ex);
            securityEnabled = false;
            return;
        }

        manager = Manager.getInstance();
        //设置登录模式的配置信息
        SecurityServerConfiguration securityServerConfiguration = new SecurityServerConfiguration(serverConfiguration);
        config.getServletContext().setAttribute("com.torrerio.server.ServerConfiguration",
                securityServerConfiguration);
        // The wrapper starts from the current enabled flag, and the listener added below keeps it
        // current.
        securityServerConfiguration.onEnabledModified(manager.isSecurityEnabled());
        manager.setServerConfiguration(serverConfiguration);
        manager.addSecurityEnabledListener(securityServerConfiguration);
        securityEnabled = manager.isSecurityEnabled();
        adminSecurityEnabled = isAdminSecurityEnabledOrNot();
        // Keeps this handler's securityEnabled in step whenever the Manager toggles security.
        manager.addSecurityEnabledListener(securitEnabled -> SecurityHandler.this.securityEnabled = securitEnabled);
        if (securityJerseyServlet != null) {
            return;
        }
        securityJerseyServlet = new SecurityJaxrsServletForJersey();
        try {
            // Both servlets share one ServletConfig. Only the denied servlet swaps in
            // PermissionDeniedApplication, and a failure is logged rather than aborting init.
            securityJerseyServlet.init(getServletConfig(config));
            permissionDeniedServlet.init(getServletConfig(config));
            permissionDeniedServlet.setJaxrsApplicationClass(PermissionDeniedApplication.class);
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
        }

        // The key is refreshed before a service token is generated, so the token is issued under
        // the configured key.
        refreshTokenKey();

        DefaultInterfaceContext context = new DefaultInterfaceContext(tokenUtil);
        securityJerseyServlet.setInterfaceContext(context);

        // Without an admin, generation waits for UpdateServiceTokenListener, because
        // generateServiceToken uses the system user's credentials.
        if (manager.isAdminExistsOrNot()) {
            serviceToken = generateServiceToken();
            serverConfiguration.updateServiceToken(serviceToken);
        } else {
            manager.addCreateAdminUserListener(new UpdateServiceTokenListener());
        }

        // Gives each service reported by a cluster member a default AuthorizeSetting when none
        // exists. Updates are handled as adds, and deletions are ignored.
        ClusterMembersListener listener = new ClusterMembersListener() {

            @Override
            public void updateMember(Member oldMember, Member member) {
                addMember(member);
            }

            @Override
            public void deleteMember(Member member) {
                //do nothing
            }

            @Override
            public void addMember(Member member) {
                if (ArrayUtils.isEmpty(member.services)) {
                    return;
                }

                for (ServiceInfo si : member.services) {
                    // Takes the text after the first underscore and turns ^ into /. For example,
                    // a_b^c becomes b/c. With no underscore, indexOf returns -1 and the whole name
                    // is used.
                    String instanceName = si.name.substring(si.name.indexOf('_') + 1).replace('^', '/');
                    if (manager.getInstanceAuthorisation(instanceName) == null) {
                        manager.updateInstanceAuthorisation(instanceName, new AuthorizeSetting());
                    }
                }
            }
        };
        // Members already known at startup are processed once here, because the listener only
        // reports later changes.
        if (MonitorFactory.getInstance() != null) {
            MonitorFactory.getInstance().addClusterMembersListener(listener);
            for (Member member : MonitorFactory.getInstance().getMembers()) {
                listener.addMember(member);
            }
        }
        manager.setLoginUriEnvParam();
    }

    /**
     * 使用帐号密码安全策略
     */
    protected void setAccountInfoComplianceCheckerToManager(Manager manager, Config config) {
        // Only the XML and SQL config implementations carry rule settings. For any other config,
        // including null, the Manager gets a null map and a checker built from null.
        Map accountInfoRuleSettings = null;
        if (config instanceof XMLConfigImpl) {
            accountInfoRuleSettings = ((XMLConfigImpl) config).getAccountInfoRuleSettings();
        } else if (config instanceof SQLConfigImpl) {
            accountInfoRuleSettings = ((SQLConfigImpl) config).getAccountInfoRuleSettings();
        }
        manager.setAccountInfoRuleSettings(accountInfoRuleSettings);
        manager.setAccountInfoComplianceChecker(new AccountInfoComplianceChecker(accountInfoRuleSettings));
    }

    protected void setPasswordServiceToManager(SecurityInfoDAO securityInfoDAO, Manager manager)
            throws InstantiationException, IllegalAccessException {
        // Only DAOs that declare a password service class get one. The class is created through
        // its no-arg constructor, and a PBKDF2 service takes its hash iteration count from the
        // Manager's setting.
        if (securityInfoDAO instanceof GetPasswordServiceClassType) {
            @SuppressWarnings("unchecked")
            Class<PasswordService> clazz = (Class<PasswordService>) ((GetPasswordServiceClassType) securityInfoDAO)
                    .getPasswordServiceClassType();
            PasswordService passwordService = clazz.newInstance();
            if (passwordService instanceof PBKDF2PasswordService) {
                ((PBKDF2PasswordService)passwordService).setHashIterations(manager.getSetting().PBKDF2Iterations);
            }
            manager.setPasswordService(passwordService);
        }
    }

    /**
     * Reads ExtendedUserStorage beans from the optional Spring file. A missing file, no matching
     * beans or a runtime error each give an empty list, so startup continues. The context is
     * closed by try-with-resources after the beans are collected.
     */
    private List<ExtendedUserStorage> loadExtendedUserStorages() {
        URL userStorageConfig = Thread.currentThread().getContextClassLoader()
                .getResource(EXTENDED_USER_STORAGE_CONFIG_PATH);
        if (userStorageConfig == null) {
            return Collections.emptyList();
        }
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(EXTENDED_USER_STORAGE_CONFIG_PATH)) {
            List<ExtendedUserStorage> userStorages = new ArrayList<ExtendedUserStorage>();
            Map<String, ExtendedUserStorage> usersMap = context.getBeansOfType(ExtendedUserStorage.class);
            if (usersMap == null || usersMap.size() == 0) {
                return Collections.emptyList();
            }
            userStorages.addAll(usersMap.values());
            return userStorages;
        } catch (RuntimeException e) {
            logger.debug("loadExtendedUserStoragesfromBean exception:", e);
            /*
             * 需要进行异常处理，忽略spring上下文相关资源的异常，不影响iserver的启动
             */
            return Collections.emptyList();
        }
    }

    /**
     * Builds the set of expected service names from component settings, component setting sets and
     * cluster services, then compares it with the names already stored. New names get an EVERYONE
     * access permission, and stored names that are no longer expected are removed.
     */
    @VisibleForTesting
    protected void syncServicesPermission(ServiceBeanPermissionDAO serviceBeanPermissionDao) {
        if (serviceBeanPermissionDao == null) {
            return;
        }
        Map<String, AuthorizeSetting> map = serviceBeanPermissionDao.getInstanceAuthorisations();
        if (config == null) {
            return;
        }
        List<ComponentSetting> componentSettings = config.listComponentSettings();
        List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
        // A LinkedHashSet keeps configuration order and drops duplicates, so each name is inserted
        // at most once.
        Set<String> componetServices = new LinkedHashSet<String>();
        for (ComponentSetting setting : componentSettings) {
            if (StringUtils.isBlank(setting.interfaceNames)) {
                continue;
            }
            // Each comma-separated interface gives name/interface. A setting named map with
            // interfaces rest,wms adds map/rest and map/wms. Parts are not trimmed, so a space
            // after a comma stays in the name.
            String[] interfaceNames = setting.interfaceNames.split(",");
            for (String name : interfaceNames) {
                componetServices.add(setting.name + "/" + name);
            }
        }

        for (ComponentSettingSet set : componentSettingSets) {
            if (StringUtils.isBlank(set.interfaceNames)) {
                continue;
            }
            String[] settingNames = set.interfaceNames.split(",");
            for (String name : settingNames) {
                componetServices.add(set.name + "/" + name);
            }
        }

        // 添加集群服务到权限初始化中
        ServerClusterHelper serverClusterHelper = getInnerBean(ServerClusterHelper.class);
        if (serverClusterHelper != null) {
            // Cluster services must be prepared from the cluster setting before
            // getClusterServiceInfos is read.
            serverClusterHelper.prepareFromIndexClusterService(getServer().getConfig().getClusterSetting());

            List<ServiceInfo> serviceInfos = serverClusterHelper.getClusterServiceInfos();
            if (serviceInfos != null) {
                for (ServiceInfo si : serviceInfos) {
                    componetServices.add(Tool.getClusterServiceName(si.name));
                }
            }
        }
        // With no expected services, the method returns here, so stale stored names are not
        // removed either.
        if (CollectionUtils.isEmpty(componetServices)) {
            return;
        }
        // serviceSet starts as all stored names. Each name found in both sets leaves both, so
        // componetServices ends with only the new names and serviceSet with only the stale ones.
        // Stored {a, b} against expected {b, c} inserts c and removes a. When the store is empty,
        // the loop does not run and every expected name is inserted.
        Set<String> serviceSet = new HashSet<String>(map.keySet());
        for (Iterator<String> it = componetServices.iterator(); it.hasNext() && !map.isEmpty(); ) {
            if (serviceSet.remove(it.next())) {
                it.remove();
            }
        }
        if (!componetServices.isEmpty()) {
            List<ServiceBeanPermission> permissions = new ArrayList<ServiceBeanPermission>(componetServices.size());
            for (String instance : componetServices) {

                String serviceName = instance;
                permissions.add(new ServiceBeanPermission().role("EVERYONE")
                        .allowAccessService(serviceName));
            }
            serviceBeanPermissionDao.insert(permissions.toArray(new ServiceBeanPermission[permissions.size()]));
        }
        if (!serviceSet.isEmpty()) {
            serviceBeanPermissionDao.removeInstances(serviceSet.toArray(new String[serviceSet.size()]));
        }
    }

    /**
     * Called once an admin user is created. It issues the deferred service token, provided the
     * Manager now reports an admin.
     */
    public class UpdateServiceTokenListener implements Manager.CreateAdminUserListener {

        @Override
        public void adminUserCreated() {
            if (manager != null && manager.isAdminExistsOrNot()) {
                serviceToken = generateServiceToken();
                serverConfiguration.updateServiceToken(serviceToken);
            }
        }
    }

    /**
     * The clusterServiceToken environment variable overrides generation. Otherwise a Referer-type
     * token is generated from the system user's name and password, with an expiration of 60 * 24 *
     * 365 = 525600 in the token utility's units.
     */
    private String generateServiceToken() {
        String configServiceToken = System.getenv("clusterServiceToken");
        if (StringUtils.isNotBlank(configServiceToken)) {
            return configServiceToken;
        }
        User sys = manager.getSystemUser();
        GenerateTokenPostParameter parameter = new GenerateTokenPostParameter();
        parameter.clientType = ClientIdentifyType.Referer;
        parameter.referer = "http://iserver_cluster";
        parameter.expiration = 60L * 24 * 365;
        parameter.userName = sys.name;
        parameter.password = sys.password;
        return tokenUtil.generateToken(parameter);
    }

    /**
     * 刷新 tokenKey，必要时重新生成服务 token，并同步服务权限
     */
    public void update(Map rootSettings) {
        if (isClusterControllable()) {
            return;
        }
        // The key is read before and after the refresh, so a changed tokenKey forces a new service
        // token even when one already exists.
        String oldTokenKey = tokenUtil.getTokenKey();

        refreshTokenKey();

        String newTokenKey = tokenUtil.getTokenKey();
        if (manager != null && manager.isAdminExistsOrNot()) {
            if (serviceToken == null || !newTokenKey.equals(oldTokenKey)) {
                serviceToken = generateServiceToken();
                serverConfiguration.updateServiceToken(serviceToken);
            }
            // Security enablement is re-read only when an admin exists. The permission sync below
            // runs in either case.
            manager.refreshSecurityEnabled();
        }
        syncServicesPermission(this.serviceBeanPermissionDao);
    }

    /**
     * A runtime failure while reading the config is logged, and the token utility keeps its
     * previous key.
     */
    private void refreshTokenKey() {
        try {
            Config config = getServer().getConfig();
            tokenUtil.setTokenKey(config.getSecuritySetting().tokenKey);
        } catch (RuntimeException ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    @Override
    public void destroy() {
        // Tears down the Shiro environment and filter and drops this thread's SecurityContext.
        shiroEnvironmentLoaderListener.destroy();
        shiroFilter.destroy();
        SecurityContext.closeCurrent();
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Help, portal static, setup and env-check requests return before preHandle, so no Shiro
        // state is bound for them.
        String pathInfo = getPathInfo(request);
        if (StringUtils.startsWith(pathInfo, "/help/") || StringUtils.equalsIgnoreCase(pathInfo, "/help")) {
            return;
        }

        if (ProductTypeUtil.isPortal() && StringUtils.contains(pathInfo, "/static/")) {
            // Portal 的静态资源请求不做安全处理
            return;
        }

        /*
         * setup 相关的超级管理员创建与许可请求直接放行
         */
        if (StringUtils.startsWith(pathInfo, SETUP_PREFIX) || StringUtils.startsWith(pathInfo, KEY_SETUP_PREFIX)) {
            // A setup path that is not an admin or license setup request falls through to the
            // normal checks.
            if (isSetupAdminRequestOrNot(request) || isSetupLicenseRequestOrNot(request)) {
                return;
            }
        }

        if(isEnvCheckErrRequestOrNot(request)){
            return;
        }
        // Without local security setup, /security requests are refused with 403 and everything
        // else passes.
        if (isClusterControllable()) {
            if (isSecurityRequest(request)) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                setHandleFinished(request);
            }
            return;
        }

        this.preHandle(request, response);

        try {
            // Non-login requests go through authentication. Login requests skip it and, when
            // security is on, may be redirected to the CAS login URL.
            if (!SecurityUtility.isLogin(request)) {
                // Subject binding runs only when authentication lets the request continue and it
                // is not a logout. Otherwise the request is marked finished here.
                if (doAuthenticateAndAuthorizate(request, response) && !isLogout(request)) {
                    authenticateSubject(webSecurityManager, request, response);
                    bindSecurityContext(request);
                } else {
                    setHandleFinished(request);
                }
            } else if (securityEnabled) {
                CasRealm casRealm = ShiroUtil.getCasRealm();
                if (casRealm != null && casRealm.isEnabled() && !casRealm.isReserveSystemAccount()
                        && StringUtils.isNotBlank(casRealm.getLoginURL(request))) {
                    WebUtils.issueRedirect(request, response, casRealm.getLoginURL(request));
                    setHandleFinished(request);
                    return;
                }
            }

            // Runs when captcha is enabled, but verifyCaptchaTicket only checks login POSTs and
            // portal registrations. All other requests pass it.
            if (this.manager != null && this.manager.getSetting().captchaConfig.enable && !verifyCaptchaTicket(request)) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Captcha verification failed");
                setHandleFinished(request);
                return;
            }

            // Non-logout /security requests are served by the security servlet and end the handler
            // chain.
            if (isSecurityRequest(request) && !isLogout(request)) {
                processSecurityServiceRequest(request, response);
            }
        } catch (ServletException e) {
            // The HttpException cause is stored so that the denied resource rethrows it to
            // HttpExceptionMapper instead of returning 401.
            if (e.getCause() instanceof HttpException) {
                request.setAttribute(DOES_NOT_EXIST_ERROR_ATTRIBUTE, e.getCause());
            }
            logger.debug("SecurityHandler.handle.occurs.ServletException:" + e.getMessage(), e);
            new WebAppRequestDispatcher("//", permissionDeniedServlet).forward(request, response);
            setHandleFinished(request);
        }
    }

    /**
     * 验证请求头的验证码 ticket 信息，登录和注册请求统一在这里处理
     */
    protected boolean verifyCaptchaTicket(HttpServletRequest request) {
        /* 默认值为 true，表示 ticket 校验有效 */
        boolean flag = true;

        // The ticket is tied to the client address, the user agent and the session id.
        // request.getSession creates a session when none exists, so a session id is always
        // available.
        if ((SecurityUtility.isLogin(request) && StringUtils.equalsIgnoreCase(request.getMethod(), "POST")) ||
                SecurityUtility.isPortalRegister(request)
        ) {
            String captchaTicket = request.getHeader("captchaTicket");
            HttpSession session = request.getSession();
            String browserInfo = request.getRemoteAddr() + "_" + request.getHeader("user-agent");

            CaptchaIdentityInfo captchaIdentityInfo = new CaptchaIdentityInfo();
            captchaIdentityInfo.browserInfo = browserInfo;
            captchaIdentityInfo.sessionId = session.getId();

            /* 判断 ticket 校验结果是否有效 */
            flag = CaptchaTicketUtil.getInstance().verifyTicket(captchaTicket, captchaIdentityInfo);
        }
        return flag;
    }

    @Override
    public void after(HttpServletRequest request, HttpServletResponse response) {
        // Clears the thread-bound subject and security context, so a reused worker thread does not
        // carry this request's user into the next one.
        ThreadContext.remove();
        SecurityContext.closeCurrent();
    }


    protected static boolean isLogout(HttpServletRequest request) {
        // An exact match, so a trailing slash or an extra segment is not treated as logout.
        return request.getServletPath().equals(LOGOUTURI);
    }

    /**
     * Derives the remember-me AES key bytes from a string token key.
     */
    @Deprecated
    @VisibleForTesting
    protected void setRemoberMeManagerCipherKey(DefaultWebSecurityManager securityManager, String tokenKey) {
        ((AbstractRememberMeManager) securityManager.getRememberMeManager()).setCipherKey(AESCipher
                .getAESKeyBytes(tokenKey));
    }

    /**
     * Uses the raw encoded bytes of the key as the remember-me cipher key.
     */
    protected void setRemoberMeManagerCipherKey(DefaultWebSecurityManager securityManager, SecretKeySpec key) {
        ((AbstractRememberMeManager) securityManager.getRememberMeManager()).setCipherKey(key.getEncoded());
    }

    protected void preHandle(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // Removing stale thread context first ensures that the bound security manager, and later
        // the subject, belong to this request.
        ThreadContext.remove();

        WebSecurityManager webSecurityManager = shiroFilter.getSecurityManager();
        ThreadContext.bind(webSecurityManager);
        ShiroUtil.setShiroSecurityManager(webSecurityManager);

        SecurityContext.closeCurrent();
    }

    protected void processSecurityServiceRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The base URI comes from a request attribute. A base of /app forwards to /app/security.
        String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(baseUri).append("/").append("security");
        new WebAppRequestDispatcher(uriBuilder.toString(), securityJerseyServlet).forward(request, response);
        setHandleFinished(request);
    }

    protected boolean doAuthenticateAndAuthorizate(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        //若是超级管理员创建请求或在线许可申请请求则直接通过，否则进行正常权限验证
        if (isSetupAdminRequestOrNot(request) || isApplyOnlineLicenseRequest(request)) {
            return true;
        }
        if (isPublicServiceRequest(request)) {
            return true;
        }

        boolean needAuthenticate = false;
        if (isSecurityRequest(request)) {
            needAuthenticate = true;
        } else if (isManagerRequest(request)) {
            needAuthenticate = adminSecurityEnabled;
            if (!adminSecurityEnabled) {
                // 管理后台未启用安全时，以内置系统账户登录
                BuiltInToken token = new BuiltInToken("system", new String[]{"SYSTEM", "ADMIN"}, new String[]{"*"});
                ShiroUtil.login(request, response, token);
            }
        } else {
            needAuthenticate = securityEnabled;
        }

        if (!needAuthenticate) {
            return true;
        }

        boolean goNext = true;
        // The chain records whether Shiro let the request through and which subject was current at
        // that moment.
        DoNothingFilterChain chain = new DoNothingFilterChain() {
            @Override
            public void doFilter(ServletRequest paramServletRequest,
                                 ServletResponse paramServletResponse) throws IOException, ServletException {
                super.doFilter(paramServletRequest, paramServletResponse);
            }
        };
        shiroFilter.doFilter(request, response, chain);

        // If the filter did not call the chain, Shiro stopped the request and false is returned.
        // Otherwise the captured subject is bound, so authenticateSubject finds it through
        // ThreadContext.getSubject.
        if (!chain.doFilterExecuted()) {
            goNext = false;
        } else {
            ThreadContext.bind(chain.subject);
        }
        return goNext;
    }

    /**
     * 是否是公开服务的请求
     */
    private boolean isPublicServiceRequest(HttpServletRequest request) {
        // Counts as public only for a named instance whose last path segment has an extension
        // other than .html. For instance map, maps.json passes when map is public, while maps or
        // index.html do not. A dot before the last slash does not count.
        String instanceName = (String) request.getAttribute("com.torrerio.services.instance_name");
        if (StringUtils.isEmpty(instanceName) || "notinstancerequest".equals(instanceName)) {
            return false;
        }

        String requestUri = request.getRequestURI();
        if (StringUtils.isEmpty(requestUri)) {
            return false;
        }

        int index = requestUri.lastIndexOf('.');
        if (index == -1) {
            return false;
        }
        int idx = requestUri.lastIndexOf('/');
        if (index < idx) {
            return false;
        }

        String suffix = requestUri.substring(index);
        if (".html".equalsIgnoreCase(suffix)) {
            return false;
        }

        Set<String> publicServiceNames = serviceBeanPermissionDao.getPublicServiceNames();
        return publicServiceNames.contains(instanceName);
    }

    private static boolean isManagerRequest(HttpServletRequest request) {
        // Regex over the path info. Any path starting with /manager matches, including /managerx.
        return getPathInfo(request).matches("/manager.*");
    }

    private static boolean isSecurityRequest(HttpServletRequest request) {
        return getPathInfo(request).matches("/security.*");
    }

    /**
     * Filter chain that does no filtering. It only notes that it was invoked and the subject
     * current at that point.
     */
    static class DoNothingFilterChain implements FilterChain {
        private boolean executed = false;
        private Subject subject;

        @Override
        public void doFilter(ServletRequest arg0, ServletResponse arg1) throws IOException, ServletException {
            executed = true;
            subject = SecurityUtils.getSubject();
        }

        public boolean doFilterExecuted() {
            return executed;
        }

    }

    /**
     * Resolves the request's user name and stores it with HttpUtil.putCurrentUserName. It returns
     * without storing when the subject is authenticated and permitted denied:guestonly, when there
     * is no principal, or when the user is locked, in which case it logs the subject out.
     */
    private static void authenticateSubject(org.apache.shiro.mgt.SecurityManager sm, HttpServletRequest request,
                                            HttpServletResponse response) {
        Subject subject = null;
        try {
            subject = ThreadContext.getSubject();
            if (subject == null) {
                subject = buildSubject(sm, request, response);
            }
            if (subject.isAuthenticated() && subject.isPermitted("denied:guestonly")) {
                return;
            }
        } catch (NullPointerException nullEx) {
            logger.debug(nullEx.getMessage(), nullEx);
            subject = null;
        }
        String userId = subject == null ? null : (String) subject.getPrincipal();
        if (userId == null) {
            // 没有用户信息，提前结束
            return;
        }

        String token = TokenRequestUtil.getToken(request);
        TokenInfo tokenInfo = null;
        // Token lookup runs only when a token is present and the principal string is empty. A
        // token that parses as a JWT is checked through its claims, and any other token through
        // TokenUtil.
        if (StringUtils.isNotEmpty(token) && StringUtils.isEmpty(userId)) {
            JsonWebSignature jwt = JwtUtil.getJsonWebSignature(token);
            if (jwt != null) {
                KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();

                JwkUtil jwkUtil = JwkUtil.getInstance();
                Optional<JwtClaims> claims = Optional.empty();
                // A kid that matches the local JWK id is verified with the local public key.
                // Otherwise the keycloakConfig route is used when enabled. If neither applies, the
                // claims stay empty and userId keeps its value.
                if (StringUtils.equals(jwt.getHeader("kid"), jwkUtil.getJwkId())) {
                    claims = JwtUtil.decodeJwt(token, jwkUtil.getPublicKey(), jwt.getHeader("alg"),
                            "https://www.issuer.example", 0, request);
                } else if (keycloakConfig.isEnable()) {
                    claims = JwtUtil.decodeJwtFromKeycloak(keycloakConfig, jwt, token);
                }

                if (claims.isPresent()) {
                    // 通过 JWT 检验获得 userName
                    userId = (String) claims.get().getClaimValue("preferred_username");
                }
            } else {
                tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
                if (tokenInfo != null) {
                    userId = tokenInfo.userName;
                }
            }
        }

        if (Manager.getInstance().isLatestLockedUser(userId)) {
            subject.logout();
            return;
        }

        // For an unauthenticated subject with a token, a token login happens only when the URI has
        // exactly two segments and the second starts with services, for example /app/services.
        if (!subject.isAuthenticated() && StringUtils.isNotEmpty(token)) {
            String[] uris = StringUtils.split(request.getRequestURI(), '/');
            if (uris.length == 2 && uris[1].startsWith("services")) {
                TokenRequestUtil.login(request, response, tokenInfo);
            }
        }

        HttpUtil.putCurrentUserName(userId, request);
    }

    private static Subject buildSubject(org.apache.shiro.mgt.SecurityManager sm, HttpServletRequest request,
                                        HttpServletResponse response) {

        return new WebSubject.Builder(sm, request, response).buildWebSubject();
    }

    private static void bindSecurityContext(HttpServletRequest request) {
        // The master user stays empty unless the query has a _clusteruser value. The context is
        // then bound to the thread until after or preHandle closes it.
        String currentUser = HttpUtil.getCurrentUserName(request);
        String queryString = request.getQueryString();
        String masterUser = "";
        if (StringUtils.isNotBlank(queryString)) {
            Matcher matcher = CLUSTER_USER_PATTERN.matcher(queryString);
            if (matcher.matches()) {
                masterUser = matcher.group(1);
            }
        }
        SecurityContext.current(new SecurityContext().setUser(currentUser).setClusterMasterUser(masterUser));
    }

    /**
     * Minimal context for the security servlet. It supplies no components, and TokenUtil is the
     * only config type it resolves. Every other type gives null.
     */
    static class DefaultInterfaceContext implements InterfaceContext {

        private TokenUtil tokenUtil = null;

        public DefaultInterfaceContext(TokenUtil tokenUtil) {
            this.tokenUtil = tokenUtil;
        }

        @Override
        public <T> List<T> getComponents(Class<T> cls) {
            return Collections.emptyList();
        }

        @Override
        public <T> T getConfig(Class<T> clazz) {
            if (clazz == null) {
                throw new IllegalArgumentException("配置类型参数不能为空。");
            }
            if (tokenUtil != null && clazz == TokenUtil.class) {
                return clazz.cast(tokenUtil);
            }
            return null;
        }
    }

    /**
     * Answers every HTTP method, and any single path segment, with the same denied response.
     */
    @Path("/")
    public static class PermissionDeniedResource extends JaxrsResourceBase {

        private HttpServletRequest request;

        public PermissionDeniedResource(@Context HttpServletRequest request) {
            this.request = request;
        }

        @POST
        @Template(name = "error.ftl")
        public Response post() {
            return createPermissionDeniedResponse();
        }

        @PUT
        @Template(name = "error.ftl")
        public Response put() {
            return createPermissionDeniedResponse();
        }

        @DELETE
        @Template(name = "error.ftl")
        public Response delete() {
            return createPermissionDeniedResponse();
        }

        @Path("{name}")
        public PermissionDeniedResource handle() {
            return this;
        }

        @HEAD
        @Template(name = "error.ftl")
        public Response head() {
            return createPermissionDeniedResponse();
        }

        @PATCH
        @Template(name = "error.ftl")
        public Response patch() {
            return createPermissionDeniedResponse();
        }

        @GET
        @Template(name = "error.ftl")
        public Response get() {
            return createPermissionDeniedResponse();
        }

        /**
         * Precedence is: a stored HttpException is rethrown first. Next, for the portal product
         * type, a custom unauthorised result attribute is returned. Otherwise an
         * UnauthorizedResult with the context path and a localized message is returned. Both
         * results use status 401.
         */
        public Response createPermissionDeniedResponse() {
            if (request.getAttribute(DOES_NOT_EXIST_ERROR_ATTRIBUTE) instanceof HttpException) {
                throw (HttpException) request.getAttribute(DOES_NOT_EXIST_ERROR_ATTRIBUTE);
            }
            // iPortal 定制

            if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
                Object unauthorise_result = request.getAttribute(UNAUTHORISE_RESULT_ATTRIBUTE);
                if (unauthorise_result != null) {
                    return buildUnauthorizedResponse(unauthorise_result);
                }
            }
            UnauthorizedResult unauthorised = new UnauthorizedResult();
            unauthorised.contextPath = request.getContextPath();
            unauthorised.errorMsg = resourceManager.getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION, new Object[0]);
            return buildUnauthorizedResponse(unauthorised);
        }

        @Override
        public Map<String, Object> getCustomVariables() {
            Map<String, Object> variables = super.getCustomVariables();

            // Extra template variables come from the request attribute, which must hold a Map for
            // the merge.
            Object customVariables = request.getAttribute(UNAUTHORISE_RESULT_CUSTOM_VARIABLES_ATTRIBUTE);
            if (customVariables != null) {
                variables.putAll((Map) customVariables);
            }

            return variables;
        }

        private static Response buildUnauthorizedResponse(Object entity) {

            Response.ResponseBuilder builder = Response.status(HttpServletResponse.SC_UNAUTHORIZED);
            builder.entity(entity);
            return builder.build();
        }
    }

    /**
     * Registers the denied resource together with the encoders, the decoder, the exception mappers
     * and a catch-all writer, so that the responses and rethrown exceptions above can be rendered.
     */
    public static class PermissionDeniedApplication extends JaxrsApplication {

        public PermissionDeniedApplication(@Context ServletConfig servletConfig) {
            super(servletConfig);

        }

        @Override
        protected Set<Class<?>> loadClassByComponents() {
            Set<Class<?>> classes = new HashSet<Class<?>>();
            classes.add(PermissionDeniedResource.class);
            classes.add(TemplateEncoder.class);

            classes.add(JsonEncoder.class);
            classes.add(RJsonEncoder.class);
            classes.add(XMLEncoder.class);
            classes.add(JsonpEncoder.class);
            classes.add(IllegalArgumentExceptionMapper.class);
            classes.add(IllegalStateExceptionMapper.class);
            classes.add(HttpExceptionMapper.class);
            classes.add(ScNotModifiedExceptionMapper.class);
            classes.add(JaxrsStaticResource.class);
            classes.add(JsonDecoder.class);
            classes.add(UndefineObjectCatcher.class);

            return classes;
        }

        @Provider
        @Produces(MediaType.WILDCARD)
        static public class UndefineObjectCatcher extends JsonEncoder {
            /**
             * Reports every class and media type as writable, so this JSON encoder can write any
             * entity that no other provider accepts.
             */
            @Override
            public boolean isWriteable(Class arg0, Type arg1, Annotation[] arg2, MediaType arg3) {
                return true;
            }
        }
    }

}
