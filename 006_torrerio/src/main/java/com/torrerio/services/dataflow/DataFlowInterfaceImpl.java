/*
 * Keeps a name-to-service registry of data flow services and hands each new WebSocket connection
 * to the service it names, asking that service for a broadcast or a subscribe listener.
 * Registration is first-come: a name keeps its first service until that same service is removed.
 * The map is concurrent, so connection lookups can run while services are registered or removed on
 * other threads.
 */
package com.torrerio.services.dataflow;

import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 * 数据流服务接口：按服务名称持有注册的数据流服务，把 WebSocket 连接交给连接所针对的服务，转发连接由服务的
 * generateBroadcastConnection 处理，订阅连接由 generateSubscribeConnection 处理。
 */
public class DataFlowInterfaceImpl extends HttpServlet implements DataFlowInterface {
    private static final long serialVersionUID = 1L;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every method checks its
     * arguments for null before using the map.
     */
    private final Map<String, DataFlowService> services = new ConcurrentHashMap<>();
    private String interfaceName;

    /**
     * 连接所针对的服务未注册时返回 null。
     */
    @Override
    public WebSocketListener registerConnection(DataFlowServiceInfo dataflowSrevice) {
        if (dataflowSrevice == null || dataflowSrevice.serviceName == null) {
            return null;
        }
        DataFlowService service = services.get(dataflowSrevice.serviceName);
        if (service == null) {
            return null;
        }
        // A broadcast connection gets a fresh listener with no filter; a subscription passes the
        // whole info object on, so its featureIDs and bounds become that subscriber's filter.
        return dataflowSrevice.broadcast ? service.generateBroadcastConnection()
                : service.generateSubscribeConnection(dataflowSrevice);
    }

    /**
     * 名称已被占用时不覆盖，返回 false。
     */
    @Override
    public boolean registerService(String serviceName, DataFlowService serviceInstance) {
        if (serviceName == null || serviceInstance == null) {
            return false;
        }
        // putIfAbsent returns the existing service when the name is taken, so only a first
        // registration yields true and the earlier service stays in place.
        return services.putIfAbsent(serviceName, serviceInstance) == null;
    }

    @Override
    public DataFlowService getService(String name) {
        return name == null ? null : services.get(name);
    }

    @Override
    public boolean removeService(String name, DataFlowService service) {
        // The two-argument remove deletes only while the name still maps to an equal service, so a
        // caller holding an older service cannot unregister one registered later under the same
        // name.
        return name != null && service != null && services.remove(name, service);
    }

    @Override
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
