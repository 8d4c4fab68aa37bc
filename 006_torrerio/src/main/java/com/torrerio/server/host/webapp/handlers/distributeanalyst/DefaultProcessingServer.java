/*
 * Runs the distributed analysis feature of the web app by turning a DistributeAnalysisSetting into
 * a child JVM (via AnalysisProcessLauncher) plus a ProcessingService pointed at the worker port.
 * start and every update go through doUpdate. Enabling stops current components, resolves
 * defaults, creates the service, launches the child and optionally persists the setting; disabling
 * stops components and optionally persists. started reflects whether the last enable kept a
 * launcher, and analysisSetting holds the last applied setting, which updateHostInfo reuses to
 * restart. The two factories let callers substitute the launcher and the service.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.ServiceMetaInfo;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据挖掘服务器，管理数据挖掘服务，可以启动/停止/设置数据挖掘进程。
 *
 */

public class DefaultProcessingServer implements DistributeAnalystServer {

    /**
     * Environment variable name under which the computed class path is handed to the child JVM.
     */
    private static final String classPathKey = "CLASSPATH";
    private static final String startParamKey = "analystStartParam";
    private static final String sparkSessionNoRebuildKey = "sparkSessionNoRebuild";
    private static final ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultProcessingServer.class, resourceManager);
    private DistributeAnalysisSetting analysisSetting;
    private AtomicBoolean started = new AtomicBoolean(false);
    private ConfigWriter configWriter;
    private ProcessingService processingService;
    private AnalysisProcessLauncher processLauncher;
    private SparkServerSetting sparkServerSetting;
    private WebappHostInfo hostInfo;
    private int webUiPort;
    /**
     * Defaults, kept when the constructor receives a null factory.
     */
    private AnalysisProcessLauncherFactory launcherFactory = new AnalysisProcessLauncherFactory() {
        @Override
        public AnalysisProcessLauncher newLauncher() {
            return new AnalysisProcessLauncher();
        }
    };
    private ProcessingServiceFactory serviceFactory = new ProcessingServiceFactory() {
        @Override
        public ProcessingService newService(String host, int port) {
            return new DefaultProcessingService(host, port);
        }
    };

    public DefaultProcessingServer(ConfigWriter configWriter, WebappHostInfo iServerHostInfo, DistributeAnalysisSetting analysisSetting,
                                   SparkServerManager sparkServerManager) {
        this(configWriter, iServerHostInfo, analysisSetting, sparkServerManager, null, null);
    }

    public
    DefaultProcessingServer(ConfigWriter configWriter, WebappHostInfo iServerHostInfo, DistributeAnalysisSetting analysisSetting,
                            SparkServerManager sparkServerManager, AnalysisProcessLauncherFactory launcherFactory,
                            ProcessingServiceFactory serviceFactory) {
        init(configWriter, iServerHostInfo, analysisSetting, sparkServerManager);
        if (launcherFactory != null) {
            this.launcherFactory = launcherFactory;
        }
        if (serviceFactory != null) {
            this.serviceFactory = serviceFactory;
        }
    }

    @Override
    public void start() {
        // No configuration write on start; the stored setting is applied as it was read.
        if (analysisSetting == null || !analysisSetting.enabled) {
            return;
        }
        doUpdate(analysisSetting, false);
    }

    @Override
    public boolean updatePrcessingServerSetting(DistributeAnalysisSetting serverSetting) {
        if (serverSetting == null) {
            throw new IllegalArgumentException("serverSetting null");
        }
        // Returns whether the server runs afterwards. startProcessLauncher logs launch exceptions
        // without rethrowing them, and an enabled setting reports false when the child did not
        // start.
        return doUpdate(serverSetting, true);
    }

    @Override
    public boolean updateHostInfo(WebappHostInfo iServerHostInfo) {
        // While stopped, the new host info is kept for the next start and true is returned. While
        // running, the server restarts with the current setting and writes that setting back to
        // the configuration.
        this.hostInfo = iServerHostInfo;
        if (!started.get()) {
            return true;
        }
        return updatePrcessingServerSetting(analysisSetting);
    }

    @Override
    public ProcessingService getProcessingService() {
        return processingService;
    }

    @Override
    public void setProcessingService(ProcessingService processingService) {
        this.processingService = processingService;
    }

    @Override
    public void dispose() {
        // stopComponents keeps the launcher reference; only started is reset here.
        stopComponents();
        started.set(false);
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public List<ServiceMetaInfo> getAllServiceMetaInfos(String vailadateUrl) {
        return processingService != null ? processingService.getAllServiceMetaInfos(vailadateUrl) : null;
    }

    /**
     * 初始化基本信息
     */
    protected void init(ConfigWriter configWriter, WebappHostInfo iServerHostInfo, DistributeAnalysisSetting analysisSetting,
                        SparkServerManager sparkServerManager) {
        this.analysisSetting = analysisSetting;
        this.hostInfo = iServerHostInfo;
        this.configWriter = configWriter;
        if (sparkServerManager != null) {
            this.sparkServerSetting = sparkServerManager.getSparkServerSetting();
            this.webUiPort = sparkServerManager.getWebUiPort();
        }
    }

    /**
     * 更新指定设置
     */
    protected boolean doUpdate(DistributeAnalysisSetting processingSetting, boolean writeConfig) {
        // The flag is pushed into Tool before enabling, because startProcessLauncher reads it back
        // from Tool into the child's environment. Both branches receive a new
        // DistributeAnalysisSetting built from the argument, and that copy is what gets stored and
        // written.
        if (processingSetting.enabled) {
            logger.info(sparkSessionNoRebuildKey + " is set to " + processingSetting.sparkSessionNoRebuild);
            Tool.setSparkSessionNoRebuild(processingSetting.sparkSessionNoRebuild);
            enableServer(new DistributeAnalysisSetting(processingSetting), writeConfig);
        } else {
            disableServer(new DistributeAnalysisSetting(processingSetting), writeConfig);
        }
        return started.get();
    }

    protected void disableServer(DistributeAnalysisSetting serverSetting, boolean writeConfig) {
        stopComponents();
        writeConfig(writeConfig, serverSetting);
        analysisSetting = serverSetting;
        started.set(false);
    }

    /**
     * The unresolved setting is the one written and stored, so values filled in by resolveSetting
     * (xmx 1024m, derived addresses) are not persisted. processingService is created before the
     * launch and remains even when the launch fails; started is then false.
     */
    protected void enableServer(DistributeAnalysisSetting serverSetting, boolean writeConfig) {
        // 首先停止正在运行的组件
        stopComponents();
        DistributeAnalysisSetting setting = resolveSetting(serverSetting);
        initComponents(setting);
        startProcessLauncher(setting,sparkServerSetting,webUiPort);

        writeConfig(writeConfig, serverSetting);
        analysisSetting = serverSetting;
        started.set(processLauncher != null);
    }

    /**
     * Any exception while building the start parameters, the class path or the process is logged,
     * and processLauncher is left null, which enableServer turns into started false. CLASSPATH is
     * put into the map after setEnvironments but still reaches the child, because the launcher
     * keeps this same map.
     */
    private void  startProcessLauncher(DistributeAnalysisSetting setting, SparkServerSetting sparkSetting, int webUIport) {
        processLauncher = launcherFactory.newLauncher();
        try {
            AnalystStartParam analystStartParam = AnalystStartParam.buildAnalystStartParam(setting,sparkSetting,webUIport);
            Map<String, String> environment = Maps.newHashMap();
            environment.put("iserver_home", Tool.getIserverHome());
            environment.put("iserver_config", Tool.getConfigPath());
            environment.put("iserver_config", Tool.getConfigPath());
            environment.put("iserver.contextpath", Tool.getContextPath());
            // The whole start parameter travels to the child as JSON in one environment variable.
            environment.put(startParamKey, JsonConverter.toJson(analystStartParam));
            environment.put(sparkSessionNoRebuildKey, Tool.isSparkSessionNoRebuild() + "");
            addLicenseEnvironment(environment);
            String sparkHome = System.getenv("SPARK_HOME");
            if (!StringUtils.isEmpty(sparkHome)) {
                environment.put("SPARK_HOME", sparkHome);
            }
            processLauncher.setEnvironments(environment);
            processLauncher.setStartParam(analystStartParam);
            String classPath = processLauncher.findAnalysisClassPath();
            logger.info("the distributeAnalysisServer use classPath :" + classPath);
            environment.put(classPathKey, classPath);
            processLauncher.start();
        } catch (Exception e) {
            logger.debug("startAnalysisProcess exception:", e);
            logger.warn("failed to startAnalysisProcess");
            processLauncher = null;
        }
    }

    private void addLicenseEnvironment(Map<String, String> environment) {
        LicenseMode licenseMode = LicenseTool.getLicenseMode();
        // Only web and cloud license modes pass license data. Enabled modules are joined with
        // commas, e.g. {"a","b","c"} gives "a,b,c"; a null or empty array leaves
        // ISERVER_PRODUCTTYPES_ENABLED unset.
        if (LicenseMode.WebLicense.equals(licenseMode) || LicenseMode.CloudLicense.equals(licenseMode)) {
            // 设置license内容
            environment.put("PRODUCT_LICENSE_TEXT", LicenseTool.getLicenseTxt());
            // 设置启用的产品模块
            StringBuffer sb = new StringBuffer();
            String[] enablemodules = LicenseChecker.getEnablemodules();
            if (!ArrayUtils.isEmpty(enablemodules)) {
                for (int i = 0; i < enablemodules.length; i++) {
                    sb.append(enablemodules[i]);
                    if (i != enablemodules.length - 1) {
                        sb.append(',');
                    }
                }
                environment.put("ISERVER_PRODUCTTYPES_ENABLED", sb.toString());
            }
        }
    }

    /**
     * The host comes from getEnv and is null when neither an environment variable nor a system
     * property matches.
     */
    protected void initComponents(DistributeAnalysisSetting analysisSetting) {
        processingService = serviceFactory.newService(getEnv("distributeAnalystHost"),
                analysisSetting.workerPort);
    }

    protected String replaceLocalHostInADDress(String referServicesAddress) {
        String result = referServicesAddress;
        if (referServicesAddress.contains("localhost") || referServicesAddress.contains("127.0.0.1")) {
            try {
                result = referServicesAddress.replace(new URL(referServicesAddress).getHost(),
                        Tool.isIPV6(Tool.getLocalHostIP()) ? "127.0.0.1" : Tool.getLocalHostIP());
            } catch (MalformedURLException e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Persists through ConfigWriter only when the flag is set; start passes false.
     */
    protected void writeConfig(boolean writeConfig, DistributeAnalysisSetting serverSetting) {
        if (writeConfig) {
            configWriter.updatePrcessingServerSetting(serverSetting);
        }
    }

    /**
     * The service is disposed and cleared. The launcher is stopped, which waits for the child to
     * exit, but its reference is kept. Stop failures are logged and swallowed so that enable and
     * disable can continue.
     */
    private void stopComponents() {
        if (processingService != null) {
            processingService.dispose();
            processingService = null;
        }
        if (processLauncher != null) {
            try {
                processLauncher.stop();
            } catch (Exception e) {
                logger.debug("stop processLauncher exception", e);
                logger.warn("failed to dispose distribute analysitic server components");
            }
        }
    }

    @Override
    public DistributeAnalysisSetting getProcessingServerSetting() {
        // Callers always get a setting: the defaults when none was ever supplied.
        if (analysisSetting == null) {
            return DistributeAnalysisSetting.defaultSetting();
        }
        return analysisSetting;
    }

    /**
     * The stored copy takes effect on the next enable; a running child keeps the Spark setting it
     * was started with.
     */
    public void onSettingUpdated(SparkServerSetting newSetting) {
        sparkServerSetting = new SparkServerSetting(newSetting);
    }

    private DistributeAnalysisSetting resolveSetting(DistributeAnalysisSetting analysisSetting) {
        if (analysisSetting == null) {
            return DistributeAnalysisSetting.defaultSetting();
        }

        DistributeAnalysisSetting setting = analysisSetting.copy();

        if (StringUtils.isEmpty(setting.xmx)) {
            setting.xmx = "1024m";
        }

        if (!StringUtils.isEmpty(analysisSetting.referServicesAddress)) {
            setting.referServicesAddress = replaceLocalHostInADDress(analysisSetting.referServicesAddress);
        }

        if (!analysisSetting.enabled) {
            return analysisSetting;
        }

        if (hostInfo != null) {
            if (StringUtils.isEmpty(analysisSetting.referServicesAddress)) {
                String localHostIP = Tool.getLocalHostIP();
                setting.referServicesAddress = buildServiceUrl(hostInfo,
                        Tool.isIPV6(localHostIP) ? "127.0.0.1" : localHostIP);
            }

            if (StringUtils.isEmpty(analysisSetting.localServiceAddress)) {
                setting.localServiceAddress = buildServiceUrl(hostInfo, "localhost");
            }
        }
        return setting;
    }

    private String buildServiceUrl(WebappHostInfo hostInfo, String hostname) {
        String protocol = hostInfo != null && !StringUtils.isEmpty(hostInfo.protocolScheme) ? hostInfo.protocolScheme : "http";
        int port = hostInfo != null && hostInfo.port > 0 ? hostInfo.port : 8090;
        String contextPath = Tool.getContextPath();
        StringBuffer buffer = new StringBuffer();
        buffer.append(protocol);
        buffer.append("://");
        buffer.append(hostname);
        buffer.append(":");
        buffer.append(String.valueOf(port));
        buffer.append(contextPath);

        return buffer.toString();
    }

    @Override
    public List<InstanceInfo> listInstanceInfos() {
        return processingService != null ? processingService.listInstanceInfos() : null;
    }

    // 先在环境变量中忽略大小写查找，找不到再查系统属性
    protected String getEnv(String envName) {
        String value = null;
        Set<String> envNames = System.getenv().keySet();
        // When the environment is empty, null is returned without consulting system properties.
        if (envNames != null && envNames.size() != 0) {
            // For example, "DISTRIBUTEANALYSTHOST" in the environment matches
            // distributeAnalystHost; if several keys differ only in case, findAny may pick any of
            // them.
            Optional<String> envKey = envNames.stream().filter(StringUtils::isNotBlank)
                    .filter(name -> envName.equalsIgnoreCase(name)).findAny();
            if (envKey.isPresent()) {
                value = System.getenv(envKey.get());
            } else {
                Optional<Object> propertyKey = System.getProperties().keySet().stream()
                        .filter(key -> envName.equalsIgnoreCase((String) key)).findAny();
                if (propertyKey.isPresent()) {
                    value = System.getProperty((String) propertyKey.get());
                }
            }
            return value;
        }
        return value;
    }

    /**
     * Used by the six-argument constructor to replace the default launcher and service.
     */
    interface AnalysisProcessLauncherFactory {
        AnalysisProcessLauncher newLauncher();
    }

    interface ProcessingServiceFactory {
        ProcessingService newService(String host, int port);
    }
}
