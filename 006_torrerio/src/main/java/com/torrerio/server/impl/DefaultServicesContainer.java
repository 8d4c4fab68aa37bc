/*
 * Holds this process's service instances in a concurrent map keyed by full name and initializes
 * them with the ServletConfig stored by init. Before init is called, that config is null. Each
 * add, replacement, init result, removal and change of enabled state is announced through one
 * listener delegate, and addListener and removeListener attach listeners to that delegate. Removal
 * alone leaves an instance running; only replacement and destroyAllInstance dispose instances.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 本进程的服务实例容器：按全名（「组件名/接口名」）保存服务实例，用 init 时得到的 ServletConfig 初始化它们，
 * 启用、停用与移除它们，并把每个变化通知监听者（InstanceInfoManager、ReportingInfoKeeper 等）。
 */
public class DefaultServicesContainer implements ServicesContainer {
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultServicesContainer.class);

    /**
     * 服务实例所在的 URI 根，例如 "/services"。
     */
    private final String uriBase;
    /**
     * Volatile, so a config set by init is seen by threads that later add or initialize services.
     */
    private volatile ServletConfig servletConfig;
    /**
     * Keyed by ServiceInstance.getName, so two instances with the same full name cannot both be
     * held.
     */
    private final ConcurrentMap<String, ServiceInstance> instances = new ConcurrentHashMap<String, ServiceInstance>();
    /**
     * The single delegate through which every container event is sent.
     */
    private final Listener listener = SimpleEventHelper.createDelegate(Listener.class);

    public DefaultServicesContainer(String uriBase) {
        this.uriBase = uriBase;
    }

    @Override
    public void init(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    @Override
    public void addService(ServiceInstance service) {
        // The one-argument form always initializes the added instance.
        addService(service, true);
    }

    /**
     * 同名的已有实例被替换（通知 onUpdateInstance）并销毁；否则通知 onAddInstance。init 为 true 时随即初始化。
     */
    @Override
    public void addService(ServiceInstance service, boolean init) {
        // put returns the instance previously under this name, or null.
        ServiceInstance old = instances.put(service.getName(), service);
        // Re-adding the same object counts as an add: onAddInstance fires again and the instance
        // is not disposed.
        if (old != null && old != service) {
            listener.onUpdateInstance(old, service);
            // Listeners hear about the replacement before the old instance is disposed.
            old.dispose();
        } else {
            listener.onAddInstance(service);
        }
        if (init) {
            // Init runs after the add or update event, so listeners see onAddInstance before
            // onInstanceInited or onInstanceInitedFailed.
            initService(service);
        }
    }

    @Override
    public void initService(ServiceInstance instance) {
        // The boolean result of init decides which event fires; no exception is expected from it.
        if (instance.init(servletConfig)) {
            listener.onInstanceInited(instance);
        } else {
            logger.warn("service instance " + instance.getName() + " under " + uriBase + " failed to start");
            listener.onInstanceInitedFailed(instance);
        }
    }

    @Override
    public ServiceInstance getService(String name) {
        return instances.get(name);
    }

    /**
     * 只从容器中移除，不销毁实例；未知名称返回 null 且不通知。
     */
    @Override
    public ServiceInstance removeService(String name) {
        ServiceInstance removed = instances.remove(name);
        if (removed != null) {
            listener.onRemoveInstance(removed);
        }
        return removed;
    }

    /**
     * 返回副本，调用者可以修改它。
     */
    @Override
    public List<ServiceInstance> getAllInstances() {
        // A snapshot, so instances added or removed later do not show up in it.
        return new ArrayList<ServiceInstance>(instances.values());
    }

    /**
     * 可用（启用且有效）实例的名称到其接口 servlet 的映射。
     */
    @Override
    public Map<String, Object> getServlets() {
        Map<String, Object> servlets = new HashMap<String, Object>();
        for (ServiceInstance instance : instances.values()) {
            // getServlet returns null for disabled or invalid instances, so only usable servlets
            // are mapped.
            Servlet servlet = instance.getServlet();
            if (servlet != null) {
                servlets.put(instance.getName(), servlet);
            }
        }
        return servlets;
    }

    @Override
    public void addListener(Listener listener) {
        SimpleEventHelper.addListener(this.listener, listener);
    }

    @Override
    public void removeListener(Listener listener) {
        SimpleEventHelper.removeListener(this.listener, listener);
    }

    @Override
    public void destroyAllInstance() {
        // Looping over a copy of the keys lets removeService change the map during the loop. The
        // null check covers a name that another thread removed in the meantime.
        for (String name : new ArrayList<String>(instances.keySet())) {
            ServiceInstance removed = removeService(name);
            if (removed != null) {
                // onRemoveInstance has already fired inside removeService before the instance is
                // disposed.
                removed.dispose();
            }
        }
    }

    /**
     * 只改变启用状态确实不同的实例，通知并返回这些实例的名称；没有变化时不通知。
     */
    @Override
    public List<String> checkEnabledUpdateAndNotify(boolean enabled, String... names) {
        List<String> changed = new ArrayList<String>();
        // Null or empty names give an empty list and send no event.
        if (ArrayUtils.isEmpty(names)) {
            return changed;
        }
        for (String name : names) {
            ServiceInstance instance = instances.get(name);
            // Unknown names and instances already in the wanted state are skipped. Example: with a
            // enabled and b disabled, enabling "a" and "b" changes only b and fires
            // onInstanceEnabled("b").
            if (instance != null && instance.isEnabled() != enabled) {
                instance.setEnabled(enabled);
                changed.add(name);
            }
        }
        // All changed names go out in one event, not one event per instance.
        if (!changed.isEmpty()) {
            String[] changedNames = changed.toArray(new String[changed.size()]);
            if (enabled) {
                listener.onInstanceEnabled(changedNames);
            } else {
                listener.onInstanceDisabled(changedNames);
            }
        }
        return changed;
    }

    @Override
    public boolean contains(String name) {
        return instances.containsKey(name);
    }
}
