/*
 * Declares the process-wide configuration view by joining the cluster, export,
 * dependency-detection, site, monitoring, security, service and system interfaces. It adds reload
 * calls, listener registration, a writer and getters for further settings. Changes are made
 * through the object returned by getWriter().
 */
package com.torrerio.server.config;

import com.torrerio.server.config.impl.InstanceInfoManager;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.components.commontypes.WebLicenseSetting;
import com.torrerio.services.components.spi.InvalidConfigException;

/**
 * 配置对象。与 iServer 进程有相同的生命周期，
 * 该配置对象可读可写，包含有系统配置（名称、版本、平台、服务语言、授权信息）以及
 * 组件配置、本机所有的安全配置、实例信息、系统响应设置等。
 */
public interface Config extends ClusterConfig, ConfigExporter, DSDConfig, IGISSiteConfig, MonitorAndStaticsConfig, SecurityConfig, ServiceConfig, SystemConfig {
    /**
     * Given as plain file names or as class-path-style resource paths.
     */
    String IPORTAL_FILE_NAME = "iportal.xml";
    String DEFAULT_IPORTAL_CONFIG = "com/torrerio/server/config/default_iportal.xml";
    String DEFAULT_ACCOUNTINFO_COMPLIANCE_RULES_CONFIG = "com/torrerio/server/config/default_accountInfoComplianceRules.xml";
    String IPORTAL_STORAGE_FILE_NAME = "iportal-storage.xml";

    /**
     * 是否可用
     */
    default boolean isAvailable() {
        // Returns true unless an implementation overrides it.
        return true;
    }

    void addListener(ConfigListener listener);

    /**
     * reload and refurbish both declare the checked InvalidConfigException, so callers must catch
     * or pass it on.
     */
    void reload() throws InvalidConfigException;

    void refurbish() throws InvalidConfigException;

    Config copy();

    ConfigWriter getWriter();

    default ConfigMonitor getMonitor() {
        // Returns null by default, so callers must check for null before using the monitor.
        return null;
    }

    MobileAccessInfo getMobileAccessInfo();

    IExpressServerInfo getiExpressLicenseServer();
    @Deprecated
    InstanceInfoManager getInstanceInfoManager();

    MessageQueueConfig getMessageQueueConfig();

    ProxyAliasesSetting getProxyAliasesSetting();

    RelayServiceSetting getRelayServiceSetting();

    /**
     * @return 网段配置
     */
    ProxyNetworkSegmentConfig getProxyNetworkSegmentConfig();

    IportalSetting getIportalSetting();

    DataStorageSetting getDataStorageSetting();

    CloudLicenseSetting getCloudLicenseSetting();

    DistributeAnalysisSetting getProcessingSetting();

    SparkServerSetting getSparkServerSetting();

    String getServiceLanguage();

    /**
     * 获取消息队列信息
     */
    MQInfo getMQInfo();

    WebLicenseSetting getWebLicenseSetting();

    LicenseMode getLicenseMode();

    EduLicenseSetting getEduLicenseSetting();
}
