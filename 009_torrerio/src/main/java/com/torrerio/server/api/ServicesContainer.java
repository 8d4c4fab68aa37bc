package com.torrerio.server.api;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

/**
 * 服务实例的容器：按名称保存、初始化、启用与停用服务实例，并通知监听者。
 */
public interface ServicesContainer {

    /** The state of a service instance in the container. */
    enum State {
        INITIALIZING,
        OK,
        FAILED
    }

    /** Told about the instances of the container. */
    interface Listener {
        void onAddInstance(ServiceInstance instance);

        void onInstanceInited(ServiceInstance instance);

        void onInstanceInitedFailed(ServiceInstance instance);

        void onRemoveInstance(ServiceInstance instance);

        void onUpdateInstance(ServiceInstance oldInstance, ServiceInstance newInstance);

        void onInstanceDisabled(String... instanceNames);

        void onInstanceEnabled(String... instanceNames);
    }

    void init(ServletConfig servletConfig);

    void addService(ServiceInstance service);

    void addService(ServiceInstance service, boolean init);

    void initService(ServiceInstance instance);

    ServiceInstance getService(String name);

    ServiceInstance removeService(String name);

    List<ServiceInstance> getAllInstances();

    Map<String, Object> getServlets();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void destroyAllInstance();

    /** Enables or disables the named instances; returns the names whose state changed. */
    List<String> checkEnabledUpdateAndNotify(boolean enabled, String... names);

    boolean contains(String name);
}
