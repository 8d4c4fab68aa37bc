/*
 * Central server contract. It gives access to configuration, global properties and the managers
 * for proxies, access records, metadata, workers and reporters. It controls the service lifecycle
 * through init, start, stop, reset and destroyService. The set methods for beans, config,
 * containers, servlet config and workers return the Server so they can be chained.
 * setServiceMetadataManager returns void and cannot be chained.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.ServiceSettingInfo;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNetworkSegmentManager;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.server.config.WebappHostInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;

/**
 * <p>
 * 主类，负责配置文件的加载和保存、服务的启动和停止等操作。
 * </p>
 */
public interface Server {
    void init();

    ProxyAliasesSetting getProxyAliasesSetting();

    Server setServiceBeansManager(ServiceBeansManager serviceBeansManager);

    Server setConfig(Config config);

    Server setServicesContainer(ServicesContainer servicesContainer);

    Server setServletConfig(ServletConfig servletConfig);

    Server setWorkersInfoContainer(WorkersInfoContainer workersInfoContainer);

    Map<String, String> getGlobalProperties();

    void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting);

    ProxyNodeManager getProxyNodeManager();

    ProxyServiceManager getProxyServiceManager();

    DataFileMonitor getWorkspaceFileMonitor();

    Config getConfig();

    void start();

    void stop();

    void destroyService();

    void reset();

    /**
     * Both instance-listing methods are deprecated and return untyped maps;
     * listAvailableServiceNames gives a set of names instead.
     */
    @Deprecated
    Map<String, Object> listServiceInstances();
    @Deprecated
    Map<String, Object> listAvailableServiceInstances();

    Set<String> listAvailableServiceNames();

    void incrementAccessCount(String uri, long fromTime, long toTime);

    ServicesLoad getServicesLoad();

    boolean updateServiceStatus(Object o, String provider, boolean needUpdateState);

    /**
     * Varargs, so one call may name several components or none.
     */
    void removeServices(String... removeComponents);

    /**
     * 禁用服务。
     *
     * @param providers
     * @return 实际被禁用的服务名列表
     */
    List<String> disableServices(String... providers);

    /**
     * Takes varargs like disableServices but returns nothing.
     */
    void enableServices(String... strings);

    List<InstanceInfo> getAllServiceSetting();

    List<ServiceSettingInfo> getAllServiceSettings();

    Map<String, Object> getAllComponents();

    void updateGlobalProperties(Map<String, String> globalProperties);

    Map<String, Object> getAllProviders();

    WebappHostInfo getWebAppHostInfo();

    InstanceAccessRecordManager getInstanceAccessRecordManager();

    ProxyNodeReporterManager getProxyNodeReporterManager();

    ProxyNetworkSegmentManager getProxyNetworkSegmentManager();

    ServiceMetadataManager getServiceMetadataManager();

    void setServiceMetadataManager(ServiceMetadataManager manager);

    ServiceBeansManager getServiceBeansManager();

    WorkersInfoContainer getWorkersInfoContainer();
}
