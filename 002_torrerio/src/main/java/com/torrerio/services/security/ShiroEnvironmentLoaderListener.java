/*
 * Boots the Shiro web environment from a shiro.ini in the config path. The [urls] section is built
 * from bundled defaults merged with an optional custom file, and Keycloak settings in [main] can
 * be overridden by environment variables. contextInitialized wraps the servlet context, seeds
 * shiro.ini from the classpath when it is absent, and calls Shiro's initEnvironment, which calls
 * back into customizeEnvironment to assemble the Ini. Once a DefaultEnvironment exists, it sets up
 * pac4j, a ShiroConfigMonitor that has this object as a listener, and an availability flag.
 * enviromentChanged rebuilds the environment while the flag is disabled, and destroy stops the
 * monitor and disposes the Manager singleton.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.pac4j.DefaultPac4jConfiguratorFactory;
import com.torrerio.services.security.pac4j.Pac4jConfiguratorFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.env.DefaultEnvironment;
import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.env.IniWebEnvironment;
import org.apache.shiro.web.env.WebEnvironment;
import org.ini4j.spi.EscapeTool;
import org.slf4j.cal10n.LocLogger;

public class ShiroEnvironmentLoaderListener extends EnvironmentLoaderListener implements EnviromentChangedListener {

    public static final String DEFAULT_SECURITY_RESOURCE_PATH = "resource/security/";
    /**
     * Shared by every instance; messages for the info log in overwriteKeycloakConfigByEnv come
     * from this bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(ShiroEnvironmentLoaderListener.class, resourceManager);;
    /**
     * Holds the wrapped context, not the container's own, so rebuilds in enviromentChanged go
     * through CustomContextWrapper.
     */
    private ServletContext servletContext;
    private ShiroConfigMonitor configMonitor;
    private EnviromentAvailable enviromentAvailable;
    /**
     * Null until contextInitialized succeeds, and set back to null by enviromentChanged if a
     * rebuild does not yield a DefaultEnvironment.
     */
    private DefaultEnvironment environment;
    private Pac4jConfiguratorFactory pac4jConfiguratorFactory = new DefaultPac4jConfiguratorFactory();
    /**
     * Reads process environment variables; it is protected so a subclass can swap the source used
     * for the Keycloak overrides.
     */
    protected EnvironmentConfiguration environmentConfiguration = new EnvironmentConfiguration();

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        contextInitialized(sce.getServletContext());
    }

    public void contextInitialized(ServletContext servletContext) {
        // 使用wrapper拦截 ini 文件的设置获取，直接控制shiro ini路径
        servletContext = wrapServletContext(servletContext);

        File shiroIniFile = ShiroUtil.getShiroIniFile(null);
        // Copies the bundled default before anything reads the file, so customizeEnvironment can
        // load shiro.ini from disk on a fresh install.
        checkNecessaryResources(shiroIniFile);

        this.servletContext = servletContext;
        setConfigLocationParam(servletContext, shiroIniFile);
        // Calls the parent directly and skips this class's initEnvironment override, which would
        // only set the same location again.
        WebEnvironment environment = super.initEnvironment(servletContext);
        if (environment instanceof DefaultEnvironment) {
            this.environment = (DefaultEnvironment) environment;
            // pac4j setup, the config monitor and the availability flag are created only here;
            // enviromentChanged does not repeat them.
            pac4jConfiguratorFactory.newInstance().initPac4jEnv(environment, this.environment);
            configMonitor = new ShiroConfigMonitor(servletContext, shiroIniFile);
            ShiroConfigMonitor.addListener(servletContext, this);

            enviromentAvailable = new EnviromentAvailable();
            EnviromentAvailable.setEnviromentAvailable(servletContext, enviromentAvailable);
        } else {
            throw new IllegalStateException("can not get object configured in shiro.ini");
        }
    }

    @Override
    protected void customizeEnvironment(WebEnvironment environment) {
        //customer shiro.ini
        Ini ini = new Ini();
        //default values in shiroUrls.ini
        Ini defaultIni = new Ini();

        // The file must already exist; checkNecessaryResources in contextInitialized ensures this
        // on first start.
        ini.loadFromPath(Tool.getConfigPath() + "/" + ShiroUtil.SHIRO_INI_RESOURCENAME);
        // The bundled shiroUrls.ini is read as UTF-8 from the context class loader; an IOException
        // becomes IllegalStateException and aborts environment creation.
        try(InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(DEFAULT_SECURITY_RESOURCE_PATH + ShiroUtil.SHIRO_URLS_INI_RESOURCENAME);
            Reader reader = new InputStreamReader(inputStream,"UTF-8")){
            defaultIni.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }


        Ini.Section resultSection = defaultIni.getSection("urls");
        Ini.Section customSection = null;
        if (new File(Tool.getConfigPath(), ShiroUtil.SHIRO_CUSTOM_URLS_INI_RESOURCENAME).exists()) {
            Ini customIni = new Ini();
            customIni.loadFromPath(Tool.getConfigPath() + "/" + ShiroUtil.SHIRO_CUSTOM_URLS_INI_RESOURCENAME);
            if (customIni.get("urls") != null) {
                customSection = customIni.get("urls");
                // 当 shiroUrls.ini中的key和customIni中一致时，以customIni为主
                for (Map.Entry entry : customSection.entrySet()) {
                    if (resultSection.get(entry.getKey())!=null){
                        resultSection.remove(entry.getKey());
                    }
                }
                // Default entries whose keys the custom file does not define are appended after
                // the custom ones. For example, defaults {/a=authc, /b=anon} plus custom {/a=anon}
                // give {/a=anon, /b=anon}, with the custom entries first.
                customSection.putAll(resultSection);
            }
        }
        if (customSection != null) {
            resultSection = customSection;
        }
        // Runs before [urls] is replaced, so only values read from shiro.ini are unescaped; the
        // merged URL patterns are inserted as read.
        unescapeIni(ini);
        ini.put("urls", resultSection);

        // Both steps work on the [main] section after unescaping, so values from environment
        // variables are never unescaped.
        addRestFilter(ini);
        overwriteKeycloakConfigByEnv(ini);
        ((IniWebEnvironment) environment).setIni(ini);        
        // Called after setIni, so the parent sees the fully assembled Ini.
        super.customizeEnvironment(environment);
    }

    /**
     * 使用环境变量覆盖 main 段中的 keycloak 配置
     * @param ini
     */
    protected void overwriteKeycloakConfigByEnv(Ini ini) {
        Map<String, String> keycloakLoginENV = new HashMap<>();
        // Each of the six variables maps to a [main] key of the same meaning; unset variables give
        // null values.
        keycloakLoginENV.put("keycloakConfig.enable", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_ENABLE"));
        keycloakLoginENV.put("keycloakConfig.baseUri", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_BASE_URI"));
        keycloakLoginENV.put("keycloakConfig.realm", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_REALM"));
        keycloakLoginENV.put("keycloakConfig.clientId", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_CLIENT_ID"));
        keycloakLoginENV.put("keycloakConfig.secret", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_SECRET"));
        keycloakLoginENV.put("keycloakConfig.roleMapping", this.environmentConfiguration.getString("ISP_KEYCLOAK_CONFIG_ROLE_MAPPING"));
        // When every variable is blank or unset, the method returns before logging, and the Ini is
        // left untouched.
        if (keycloakLoginENV.entrySet().stream().allMatch(entry -> StringUtils.isBlank(entry.getValue()))) {
            return;
        }

        logger.info(resourceManager.getMessage(SecurityManageResource.OVERWRITE_KEYCLOAK_CONFIG_BY_ENV));
        // 日志中不输出密钥
        Map<String, String> loggedENV = new HashMap<>(keycloakLoginENV);
        loggedENV.computeIfPresent("keycloakConfig.secret", (key, value) -> "******");
        logger.debug("keycloakLoginENV: {}", JSON.toJSONString(loggedENV));
        // Only keys already present in [main] are replaced, and blank variables leave their key as
        // it is. With ISP_KEYCLOAK_CONFIG_REALM=demo and keycloakConfig.realm=x in [main], the
        // value becomes demo; if [main] has no keycloakConfig.realm, none is added.
        ini.forEach((key, section) -> {
            if ("main".equals(key)) {
                Ini.Section section1 = section;
                for (Map.Entry entry : section1.entrySet()) {
                    keycloakLoginENV.forEach((key1, value) -> {
                        if (key1.equals(entry.getKey()) && StringUtils.isNotBlank(value)) {
                            entry.setValue(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies ini4j's unescape to every value of every section, in place.
     */
    protected void unescapeIni(Ini ini){
    	EscapeTool escapeTool = EscapeTool.getInstance();
    	ini.entrySet().forEach(ses ->{
    		ses.getValue().entrySet().forEach(en ->{
    			en.setValue(escapeTool.unescape(en.getValue()));
    		});
    	});
    }
    /**
     * 必须添加rest filter
     *
     * @param ini
     */
    private void addRestFilter(Ini ini) {

        Ini.Section main = ini.getSection("main");
        // The default filter class is added only when shiro.ini has no rest entry, so a configured
        // rest filter takes priority.
        if (!main.containsKey("rest")) {
            main.put("rest","com.torrerio.services.filter.HttpMethodWithPatchPermissionFilter");
        }
    }

    private static void setConfigLocationParam(ServletContext servletContext, File shiroFile) {
        // ServletContext.setInitParameter exists only from Servlet 3.0 on; on an older API the
        // NoSuchMethodError is logged at debug level and startup continues.
        try {
            servletContext.setInitParameter("shiroConfigLocations",
                    "file:" + shiroFile.getAbsolutePath());
        } catch (NoSuchMethodError e) {
            logger.debug(e.getMessage(), e);
            return;
        }
    }

    /**
     *     拦截shiro ini 路径的设置，直接控制shiro.ini路径。
     * @param source
     * @return
     */
    ServletContext wrapServletContext(ServletContext source) {
        return new CustomContextWrapper(source);
    }

    public <T> T getObject(String beanName, Class<T> requiredType) {
        // Delegates to the current environment, so results change after a rebuild in
        // enviromentChanged.
        return environment.getObject(beanName, requiredType);
    }

    public Map<String, Object> getObjects() {
        return environment.getObjects();
    }

    public void startMonitor() {
        // Valid only after contextInitialized has created configMonitor.
        configMonitor.start();
    }

    @Override
    public void enviromentChanged() {
        try {
            // The availability flag is off while the old environment is destroyed and a new one is
            // built. The finally block turns it back on even when the rebuild throws.
            enviromentAvailable.disable();
            destroyEnvironment(servletContext);
            // Goes through this class's override, which points shiroConfigLocations at the current
            // shiro.ini, and customizeEnvironment re-reads all ini files.
            WebEnvironment newEnvironment = initEnvironment(servletContext);
            this.environment = (newEnvironment instanceof DefaultEnvironment) ? (DefaultEnvironment) newEnvironment : null;
        } finally {
            enviromentAvailable.enable();
        }
    }

    public org.apache.shiro.mgt.SecurityManager getSecurityManager() {
        // Returns null when the last rebuild did not produce a DefaultEnvironment.
        return (environment != null) ? environment.getSecurityManager() : null;
    }

    /**
     * Keeps shiroConfigLocations in its own field (name matched case-insensitively) instead of
     * passing it on. It can therefore be set again after startup, when the Servlet API makes a
     * real context refuse new init parameters. All other parameters go to the wrapped context.
     */
    public static class CustomContextWrapper extends ServletContextWrapper {

        // value of shiro ini config
        private String configLocations = null;

        private static final String SHIRO_CONFIG_LOCATIONS_PARAM = "shiroConfigLocations";

        /**
         * @param servletContext {@code ServletContext} being decorated
         */
        public CustomContextWrapper(ServletContext servletContext) {
            super(servletContext);
            this.servletContext=servletContext;
        }

        @Override
        public boolean setInitParameter(String name,String value){
            if (SHIRO_CONFIG_LOCATIONS_PARAM.equalsIgnoreCase(name)) {
                this.configLocations = value;
                return true;
            }
            return servletContext.setInitParameter(name,value);
        }
        
        @Override
        public String getInitParameter(String name) {
            if (SHIRO_CONFIG_LOCATIONS_PARAM.equalsIgnoreCase(name))
                return this.configLocations;

            return servletContext.getInitParameter(name);
        }

    }

    @Override
    public WebEnvironment initEnvironment(ServletContext servletContext) {
        // Set on every call, so each rebuild uses the current absolute path of shiro.ini; it
        // depends on servletContext being the wrapper.
        servletContext.setInitParameter("shiroConfigLocations",
                    "file:" + ShiroUtil.getShiroIniFile(null).getAbsolutePath());
        return super.initEnvironment(servletContext);
    }

    /**
     * 必要的文件拷贝
     */
    public static void checkNecessaryResources(File shiroIniFile) {

        // An existing file is never overwritten. Copy failures are only logged, so startup goes
        // on, and loading the file later may fail instead.
        if(!shiroIniFile.exists()){
            InputStream shiroStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(DEFAULT_SECURITY_RESOURCE_PATH + ShiroUtil.SHIRO_INI_RESOURCENAME);
            copyResourceToFile(shiroStream, shiroIniFile);
        }

    }

    /**
     * Closes the input stream itself, so callers must not reuse it. Copy failures are logged
     * at error level.
     */
    private static void copyResourceToFile(InputStream input, File targetFile) {
        // The parent directory must already exist; otherwise FileNotFoundException is logged and
        // no file is created.
        try (OutputStream outputStream = new FileOutputStream(targetFile)){
            IOUtils.copy(input, outputStream);
        } catch (FileNotFoundException e) {
            logger.error("file " + targetFile.getAbsolutePath(), e);
        } catch (IOException e) {
            logger.error("ioException ,and message is: " + e.getMessage(), e);
        }finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                logger.debug("ioException ,and message is: " + e.getMessage(), e);
            }
        }
    }
    /**
     * 获取shiro的配置文件
     */
    public String getShiroIniFile() {
        return ShiroUtil.getShiroIniFile(null).getAbsolutePath();
    }

    public void destroy() {
        // The null checks let destroy run after a partial start, and a second call skips the
        // monitor and listener steps.
        if (configMonitor != null) {
            configMonitor.stop();
        }
        if (servletContext != null) {
            ShiroConfigMonitor.removeListeners(servletContext);
            servletContext = null;
        }
        enviromentAvailable = null;
        // 安全管理器dispose
        Manager.getInstance().dispose();
        Manager.setInstance(null);
    }

}
