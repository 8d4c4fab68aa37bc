/*
 * Mirrors the services container, whose listener it is, as a map of ServiceInfo keyed by full
 * instance name. Each info is built from the instance's interface type, protocols and alias
 * together with the latest service token. After each change, every ServiceInfoListener receives
 * the complete current array, not just the difference. A host info update only stores the value
 * and resends the array.
 */
package com.torrerio.server.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;

/**
 * Keeps the infos of the service instances this server reports to its cluster, following the
 * services container; each info is named "contextname_instance" with '/' written as '^'. Tells
 * its listeners whenever the infos change.
 */
public class ReportingInfoKeeper implements ServicesContainer.Listener {

    /** Told when the reported service infos change. */
    public interface ServiceInfoListener {
        void onServiceInfoUpdated(ServiceInfo[] infos);
    }

    private final String prefix;
    /**
     * Keyed by the instance's full name, not by the prefixed info name, so container events can
     * look infos up directly.
     */
    private final Map<String, ServiceInfo> infos = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so fireUpdated can iterate while listeners are being added.
     */
    private final List<ServiceInfoListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String serviceToken;
    private volatile WebappHostInfo webappHostInfo;

    public ReportingInfoKeeper(String contextPath) {
        // Slashes at either end are removed and null becomes "". Example: "/app/" gives "app", so
        // instance "comp/intf" is reported as "app_comp^intf"; a null path gives "_comp^intf".
        this.prefix = StringUtils.defaultString(StringUtils.strip(contextPath, "/"));
    }

    public void addServiceInfoListener(ServiceInfoListener listener) {
        listeners.add(listener);
    }

    public void onServiceTokenUpdated(String serviceToken) {
        // The token is kept for infos built later and is also written into every existing one.
        this.serviceToken = serviceToken;
        for (ServiceInfo info : infos.values()) {
            info.serviceToken = serviceToken;
        }
        fireUpdated();
    }

    public void workspaceUpdated() {
        fireUpdated();
    }

    public void onWebappHostInfoUpdated(WebappHostInfo hostInfo) {
        this.webappHostInfo = hostInfo;
        fireUpdated();
    }

    public ServiceInfo[] getServiceInfos() {
        return infos.values().toArray(new ServiceInfo[0]);
    }

    @Override
    public void onAddInstance(ServiceInstance instance) {
        // An instance is listed as soon as it is added, even before or without init. A successful
        // init rebuilds its info, and a failed one removes it.
        put(instance);
    }

    @Override
    public void onInstanceInited(ServiceInstance instance) {
        put(instance);
    }

    @Override
    public void onInstanceInitedFailed(ServiceInstance instance) {
        remove(instance.getName());
    }

    @Override
    public void onRemoveInstance(ServiceInstance instance) {
        remove(instance.getName());
    }

    @Override
    public void onUpdateInstance(ServiceInstance oldInstance, ServiceInstance newInstance) {
        if (oldInstance != null) {
            // Needed when the names differ; with the same name, put simply replaces the entry.
            // Either way only put fires.
            infos.remove(oldInstance.getName());
        }
        put(newInstance);
    }

    @Override
    public void onInstanceDisabled(String... instanceNames) {
        // Unknown names are ignored, but listeners are told even if no info matched.
        for (String name : instanceNames) {
            ServiceInfo info = infos.get(name);
            if (info != null) {
                info.isValid = false;
            }
        }
        fireUpdated();
    }

    @Override
    public void onInstanceEnabled(String... instanceNames) {
        for (String name : instanceNames) {
            ServiceInfo info = infos.get(name);
            if (info != null) {
                info.isValid = true;
            }
        }
        fireUpdated();
    }

    private void put(ServiceInstance instance) {
        if (instance == null || instance.getName() == null) {
            return;
        }
        // A fresh info is built each time, so an earlier isValid change from enable or disable
        // events is not carried over.
        ServiceInfo info = new ServiceInfo();
        info.name = prefix + "_" + instance.getName().replace('/', '^');
        info.type = instance.getInterfaceType();
        // Protocols are joined with commas, for example {"http","tcp"} gives "http,tcp", and an
        // empty array gives "".
        info.protocol = StringUtils.join(instance.getProtocol(), ',');
        info.alias = instance.getAlias();
        info.serviceToken = serviceToken;
        info.isLocal = true;
        infos.put(instance.getName(), info);
        fireUpdated();
    }

    private void remove(String name) {
        // Listeners are told only when an entry was actually removed.
        if (name != null && infos.remove(name) != null) {
            fireUpdated();
        }
    }

    private void fireUpdated() {
        // Every listener receives the same snapshot array. An exception from one listener
        // propagates and stops the listeners after it.
        ServiceInfo[] current = getServiceInfos();
        for (ServiceInfoListener listener : listeners) {
            listener.onServiceInfoUpdated(current);
        }
    }
}
