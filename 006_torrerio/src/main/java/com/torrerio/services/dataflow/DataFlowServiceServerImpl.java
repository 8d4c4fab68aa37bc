/*
 * Owns the data flow interfaces, their services and the shared WebSocket server, keeping the
 * configuration, the factory's service registry and its own maps in step. start builds every
 * configured interface before any service, because createService only registers a service on
 * interfaces that already exist. Each successful registration becomes a DefaultServiceInstance
 * keyed "service/interface" in instances, which lookup, listing and enabling use. The WebSocket
 * server starts when the first service is created and routes each upgrade through createConnection
 * to the matching interface. Methods that change the maps or the server hold this object's lock,
 * and createConnection takes it only to read the maps.
 */
package com.torrerio.services.dataflow;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultServiceInstance;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.dataflow.config.DataFlowConfiger;
import com.torrerio.services.dataflow.config.DataFlowInterfaceSetting;
import com.torrerio.services.dataflow.config.DataFlowServerSetting;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据流服务器：按 iserver-dataflow.xml 创建数据流接口和服务，每个服务在它的每个接口上注册，成为名为「服务名/接口名」的服务实例
 * （HTTP 请求经 ServiceDispatcherHandler 交给服务），并在配置的地址和端口上开一个 WebSocket 服务器。
 * <p>
 * WebSocket 地址以「/服务名/接口名/subscribe」结尾的是订阅连接，以「/服务名/接口名/broadcast」结尾的是转发连接。订阅可带查询参数
 * featureIDs（逗号分隔的要素标识）和 bounds（left,bottom,right,top）过滤要素。停用的或不存在的服务实例拒绝连接（404）。
 * WebSocket 服务器在有第一个服务时启动。
 */
public class DataFlowServiceServerImpl implements DataFlowServiceServer {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServiceServerImpl.class, resourceManager);
    /**
     * Reported as the component type of every instance this server creates.
     */
    static final String COMPONENT_TYPE = "com.torrerio.service.dataflow.DataFlowServiceInstance";

    private DataFlowServiceFactory factory;
    private DataFlowConfiger configer;
    /**
     * LinkedHashMap keeps creation order, so listings and the default of all interfaces follow
     * configuration order; neither map is thread-safe alone, so access goes through this object's
     * lock.
     */
    private final Map<String, DataFlowInterface> interfaces = new LinkedHashMap<>();
    private final Map<String, ServiceInstance> instances = new LinkedHashMap<>();
    private Server wsServer;
    /**
     * wsPort holds the port actually bound after start, so a configured port of 0 is advertised as
     * the port the system chose.
     */
    private int wsPort;
    private boolean ssl;

    @Override
    public void setDataFlowServiceFactory(DataFlowServiceFactory factory) {
        // The factory must be set before start, since the configer comes from it and start uses it
        // at once.
        if (factory == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.DataFlowResource_DataFlowServiceFactoryNotNull.name()));
        }
        this.factory = factory;
        this.configer = factory.getDataFlowConfiger();
    }

    @Override
    public synchronized void start() {
        // Without data flow settings start does nothing: no interfaces, no services and no
        // WebSocket server.
        if (configer.getDataflowSetting() == null) {
            return;
        }
        for (DataFlowInterfaceSetting interfaceSetting : configer.getInterfaces()) {
            createInterface(interfaceSetting.name);
        }
        for (DataFlowServiceSetting serviceSetting : configer.getServices()) {
            createService(serviceSetting);
        }
    }

    @Override
    public synchronized void stop() throws Exception {
        // Names come from a separate list built from instances, so destroyService can remove
        // instances while this loop runs.
        for (String name : serviceNames()) {
            destroyService(name);
        }
        for (DataFlowInterface dataFlowInterface : interfaces.values()) {
            dataFlowInterface.destroy();
        }
        interfaces.clear();
        // The WebSocket server is stopped last, after every service and interface is gone.
        stopWebSocketServer();
    }

    @Override
    public synchronized ServiceInstance getService(String id) {
        return instances.get(id);
    }

    @Override
    public DataFlowServerSetting getDataFlowServerSetting() {
        return configer.getServerSetting();
    }

    /**
     * 配置写入后，运行中的 WebSocket 服务器在新的地址和端口上重启。
     */
    @Override
    public synchronized boolean updateDataFlowServerSetting(DataFlowServerSetting dataFlowServerSetting) {
        // The configuration is written first; if it is rejected nothing is restarted. When no
        // server is running yet, the new settings take effect with the first service.
        if (!configer.updateDataFlowServerSetting(dataFlowServerSetting)) {
            return false;
        }
        if (wsServer != null) {
            // If the restart fails on the new address, wsServer stays null and the services keep
            // advertising the old port until a later start succeeds.
            stopWebSocketServer();
            startWebSocketServer();
        }
        return true;
    }

    /**
     * 新服务发布在所有接口上，返回服务名称；名称已存在时返回 null。address 不参与创建。
     */
    @Override
    public synchronized String addService(String name, String address) {
        if (StringUtils.isBlank(name)) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_ServerNameNotNull.name()));
            return null;
        }
        DataFlowServiceSetting setting = new DataFlowServiceSetting();
        setting.name = name;
        // The new service is listed on every interface that exists now; interfaces created later
        // are not added to it.
        setting.interfaceNames = interfaces.keySet().toArray(new String[0]);
        // A name known to the factory is refused before configer.addService is tried, so the
        // configuration is not touched for a duplicate.
        if (factory.getDataFlowServiceByName(name) != null || !configer.addService(setting)) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_ServiceAlreadyExists.name()) + ": " + name);
            return null;
        }
        createService(setting);
        return name;
    }

    @Override
    public synchronized void stopService(String serviceId) {
        // Only the enabled flag changes: the service and its open subscriptions stay, while
        // createConnection refuses new WebSocket connections to a disabled instance.
        setEnabled(serviceId, false);
    }

    @Override
    public synchronized void startService(String serviceId) {
        setEnabled(serviceId, true);
    }

    @Override
    public synchronized boolean removeService(String serviceId) {
        // An unknown name returns false without touching the configuration.
        if (factory.getDataFlowServiceByName(serviceId) == null) {
            return false;
        }
        // Runtime instances are torn down before the service is dropped from the configuration.
        destroyService(serviceId);
        configer.removeService(serviceId);
        return true;
    }

    @Override
    public synchronized List<ServiceInstance> listServices() {
        return new ArrayList<>(instances.values());
    }

    @Override
    public List<DataFlowServiceSetting> listerviceSettings() {
        // A copy is returned, and a null collection from the configer becomes an empty list.
        Collection<DataFlowServiceSetting> settings = configer.getServices();
        return settings == null ? new ArrayList<>() : new ArrayList<>(settings);
    }

    @Override
    public List<DataFlowInterfaceSetting> listInterfaces() {
        Collection<DataFlowInterfaceSetting> settings = configer.getInterfaces();
        return settings == null ? new ArrayList<>() : new ArrayList<>(settings);
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        List<InterfaceSetting> result = new ArrayList<>();
        for (DataFlowInterfaceSetting setting : listInterfaces()) {
            InterfaceSetting interfaceSetting = new InterfaceSetting();
            interfaceSetting.name = setting.name;
            // Every interface is reported as a DataFlowInterfaceImpl, with its own setting kept as
            // the config.
            interfaceSetting.type = DataFlowInterfaceImpl.class.getName();
            interfaceSetting.config = setting;
            result.add(interfaceSetting);
        }
        return result;
    }

    @Override
    public synchronized List<InstanceInfo> listInstanceInfos() {
        List<InstanceInfo> result = new ArrayList<>();
        for (ServiceInstance instance : instances.values()) {
            InstanceInfo info = new InstanceInfo();
            info.id = instance.getName();
            info.name = instance.getName();
            // componentName is the service-name part of the "service/interface" instance name.
            info.componentName = instance.firstPartOfName();
            info.interfaceName = instance.interfaceName();
            info.enabled = instance.isEnabled();
            info.status = instance.status().name();
            info.componentType = instance.getComponentType();
            info.interfaceType = instance.getInterfaceType();
            result.add(info);
        }
        return result;
    }

    @Override
    public synchronized boolean updateService(DataFlowServiceSetting dataFlowServiceSetting) {
        if (dataFlowServiceSetting == null || factory.getDataFlowServiceByName(dataFlowServiceSetting.name) == null) {
            return false;
        }
        // The update is a remove followed by an add; if the add is refused, the service is gone
        // from both runtime and configuration and false is returned.
        destroyService(dataFlowServiceSetting.name);
        configer.removeService(dataFlowServiceSetting.name);
        if (!configer.addService(dataFlowServiceSetting)) {
            return false;
        }
        createService(dataFlowServiceSetting);
        return true;
    }

    private void createInterface(String name) {
        // A repeated interface name is logged and ignored, so the first interface of that name is
        // kept.
        if (interfaces.containsKey(name)) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_InterfaceAlreadyExists.name()) + ": " + name);
            return;
        }
        // A null from the factory is logged and skipped, so services that name this interface
        // later fail to register on it.
        DataFlowInterface dataFlowInterface = factory.newDataFlow(name);
        if (dataFlowInterface == null) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DataFlowInterfaceRegisteredFailed.name()) + ": " + name);
            return;
        }
        interfaces.put(name, dataFlowInterface);
    }

    /**
     * 服务在其设置列出的每个已有接口上注册（未列出接口时为所有接口），停用的服务实例建立但不可访问。
     */
    private void createService(DataFlowServiceSetting setting) {
        DataFlowService service = factory.newDataFlowService(setting);
        if (service == null) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DataFlowServiceRegisteredFailed.name()) + ": " + setting.name);
            return;
        }
        // The server starts with the first service; if that start fails wsServer stays null and
        // the next created service tries again.
        if (wsServer == null) {
            startWebSocketServer();
        }
        // Port and scheme are pushed to the service so its HTTP responses advertise the WebSocket
        // address actually in use.
        service.setWSPort(wsPort);
        service.setSSL(ssl);
        // The factory initialised the service with the server's servlet config; each instance wraps it.
        ServletConfig servletConfig = service.getServletConfig();
        // An empty interface list means every current interface. Trace: with interfaces rest and
        // x, a setting naming none registers on both; one naming x and missing registers on x and
        // logs missing.
        String[] interfaceNames = ArrayUtils.isEmpty(setting.interfaceNames)
                ? interfaces.keySet().toArray(new String[0]) : setting.interfaceNames;
        for (String interfaceName : interfaceNames) {
            DataFlowInterface dataFlowInterface = interfaces.get(interfaceName);
            if (dataFlowInterface == null || !dataFlowInterface.registerService(setting.name, service)) {
                logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DataFlowServiceRegisteredFailed.name()) + ": " + setting.name + "/" + interfaceName);
                continue;
            }
            // The instance name joins service and interface, so service flow1 on interface x
            // becomes "flow1/x", the key createConnection looks up.
            DefaultServiceInstance instance = new DefaultServiceInstance(setting.name + "/" + interfaceName, setting.name, interfaceName, false, null);
            instance.setServlet(service);
            instance.setComponentType(COMPONENT_TYPE);
            instance.setInterfaceType(DataFlowInterfaceImpl.class.getName());
            // A disabled setting still creates its instance; only new WebSocket connections to it
            // are refused.
            instance.setEnabled(setting.enabled);
            // Every instance of a service is initialised with the same servlet config, taken from
            // the service.
            instance.init(servletConfig);
            instances.put(instance.getName(), instance);
        }
    }

    private void destroyService(String name) {
        // Taking the service out of the factory first also serves as the existence check; an
        // unknown name ends here.
        DataFlowService service = factory.removeDataFlowServiceByName(name);
        if (service == null) {
            return;
        }
        // Every interface is visited, not only those registered, because instances are keyed
        // "name/interface"; removeService only unregisters where this same service is held.
        for (Map.Entry<String, DataFlowInterface> entry : interfaces.entrySet()) {
            entry.getValue().removeService(name, service);
            ServiceInstance instance = instances.remove(name + "/" + entry.getKey());
            if (instance != null) {
                instance.dispose();
            }
        }
        try {
            // For DataFlowServiceImpl, destroy closes its open subscriber sessions; a runtime
            // failure is logged so the rest of the teardown goes on.
            service.destroy();
        } catch (RuntimeException e) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DestroyServiceFailed.name()) + ": " + name, e);
        }
    }

    private List<String> serviceNames() {
        List<String> names = new ArrayList<>();
        for (ServiceInstance instance : instances.values()) {
            // Duplicates are dropped while first-seen order is kept, giving one name per service
            // however many interfaces it is on.
            if (!names.contains(instance.firstPartOfName())) {
                names.add(instance.firstPartOfName());
            }
        }
        return names;
    }

    private void setEnabled(String serviceId, boolean enabled) {
        for (ServiceInstance instance : instances.values()) {
            // A bare service name toggles all its instances and a full instance name only one:
            // "flow1" toggles flow1/a and flow1/b, "flow1/a" only the first.
            if (StringUtils.equals(serviceId, instance.firstPartOfName()) || StringUtils.equals(serviceId, instance.getName())) {
                instance.setEnabled(enabled);
            }
        }
    }

    private void startWebSocketServer() {
        DataFlowServerSetting setting = configer.getServerSetting();
        Server server = new Server();
        ServerConnector connector;
        // SSL needs both the flag and the SSL settings; with the flag alone a plain connector is
        // used, and the ssl field below follows the same test so the advertised scheme matches.
        if (setting.isSSL && setting.dataFlowSSLServerSetting != null) {
            SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
            sslContextFactory.setKeyStorePath(setting.dataFlowSSLServerSetting.keyStorePath);
            sslContextFactory.setKeyStorePassword(setting.dataFlowSSLServerSetting.keyStorePassword);
            connector = new ServerConnector(server, sslContextFactory);
        } else {
            connector = new ServerConnector(server);
        }
        connector.setHost(setting.address);
        connector.setPort(setting.port);
        server.addConnector(connector);
        server.setHandler(new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory webSocketFactory) {
                // Every WebSocket upgrade on this server is routed through createConnection.
                webSocketFactory.setCreator(DataFlowServiceServerImpl.this::createConnection);
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            // After a failed start the partly started server is stopped and wsServer is left
            // unchanged, which callers leave null at this point.
            logger.warn("DataFlow server start failed on " + setting.address + ":" + setting.port, e);
            try {
                server.stop();
            } catch (Exception stopException) {
                logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DestroyDataFlowServerError.name()), stopException);
            }
            return;
        }
        wsServer = server;
        // getLocalPort is read after start, when the connector is bound and reports the real port.
        wsPort = connector.getLocalPort();
        ssl = setting.isSSL && setting.dataFlowSSLServerSetting != null;
        // Services already registered are updated as well, since a restart can change the port or
        // scheme.
        for (DataFlowService service : registeredServices()) {
            service.setWSPort(wsPort);
            service.setSSL(ssl);
        }
        logger.info(resourceManager.getMessage(Resource.DataFlowResource_ServerStarted.name()) + ", "
                + resourceManager.getMessage(Resource.DataFlowResource_CurrentPortIs.name()) + " " + wsPort);
    }

    private void stopWebSocketServer() {
        if (wsServer == null) {
            return;
        }
        try {
            wsServer.stop();
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(Resource.DataFlowResource_DestroyDataFlowServerError.name()), e);
        }
        wsServer = null;
    }

    private List<DataFlowService> registeredServices() {
        List<DataFlowService> services = new ArrayList<>();
        for (String name : serviceNames()) {
            DataFlowService service = factory.getDataFlowServiceByName(name);
            if (service != null) {
                services.add(service);
            }
        }
        return services;
    }

    /**
     * 路径最后三段为服务名、接口名和 subscribe 或 broadcast；对应的服务实例须存在且启用。
     */
    private Object createConnection(ServletUpgradeRequest request, ServletUpgradeResponse response) {
        // split drops empty segments and only the last three are used, so any prefix works:
        // "/x/flow1/rest/subscribe" gives service flow1, interface rest and operation subscribe.
        String[] segments = StringUtils.split(request.getRequestURI().getPath(), '/');
        DataFlowServiceInfo info = new DataFlowServiceInfo();
        String operation = null;
        // With fewer than three segments the names stay null, the lookup of "null/null" finds
        // nothing and the request gets a 404.
        if (segments != null && segments.length >= 3) {
            info.serviceName = segments[segments.length - 3];
            info.interfaceName = segments[segments.length - 2];
            operation = segments[segments.length - 1];
        }
        ServiceInstance instance;
        DataFlowInterface dataFlowInterface;
        // The lock covers only the map reads; the connection itself is created outside it.
        synchronized (this) {
            instance = instances.get(info.serviceName + "/" + info.interfaceName);
            dataFlowInterface = interfaces.get(info.interfaceName);
        }
        if (instance == null || !instance.isEnabled() || dataFlowInterface == null
                || !(DataFlowServiceImpl.SUBSCRIBE.equals(operation) || DataFlowServiceImpl.BROADCAST.equals(operation))) {
            sendError(response, 404, resourceManager.getMessage(Resource.DataFlowResource_NoAlailableDataFlowService.name()));
            return null;
        }
        info.broadcast = DataFlowServiceImpl.BROADCAST.equals(operation);
        String featureIDs = parameter(request, "featureIDs");
        if (StringUtils.isNotBlank(featureIDs)) {
            // StringUtils.split drops empty tokens, so "a,,b" filters on a and b.
            info.featureIDs = StringUtils.split(featureIDs, ',');
        }
        String bounds = parameter(request, "bounds");
        if (StringUtils.isNotBlank(bounds)) {
            String[] values = StringUtils.split(bounds, ',');
            // Exactly four parsable numbers in left, bottom, right, top order are needed:
            // "0,0,10,10" is accepted and "0,0,10" gets a 400; empty tokens are dropped first, so
            // "0,,0,10,10" counts as four.
            if (values.length != 4 || !NumberUtils.isParsable(values[0]) || !NumberUtils.isParsable(values[1])
                    || !NumberUtils.isParsable(values[2]) || !NumberUtils.isParsable(values[3])) {
                sendError(response, 400, resourceManager.getMessage(Resource.DataFlowResource_RequestParamIllegal.name()) + ": bounds");
                return null;
            }
            info.bounds = new Rectangle2D(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                    Double.parseDouble(values[2]), Double.parseDouble(values[3]));
        }
        // This returns null when the interface holds no service under that name.
        return dataFlowInterface.registerConnection(info);
    }

    private static String parameter(ServletUpgradeRequest request, String name) {
        List<String> values = request.getParameterMap().get(name);
        // A repeated parameter counts only by its first value.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void sendError(ServletUpgradeResponse response, int code, String message) {
        try {
            // A failure to send the error is logged at debug level; the caller returns null in any
            // case.
            response.sendError(code, message);
        } catch (java.io.IOException e) {
            logger.debug(message, e);
        }
    }
}
