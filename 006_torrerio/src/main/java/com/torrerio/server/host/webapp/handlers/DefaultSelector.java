/*
 * Implements ClusterServicesSelector in two filters. ServiceSelectorUtils narrows the cluster list
 * by the requested service name, and entries not marked valid are then dropped. selectServices
 * keeps local services; selectServicesBySelector with includeLocal false also drops entries marked
 * local. The filter type list given at construction is only stored and returned by the accessor;
 * the selection here never reads it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认的集群服务选择器：按请求的服务名选出集群中有效的服务，可以排除本机的服务。
 */
public class DefaultSelector extends AbstractServerConfigurationListener implements ClusterServicesSelector {
    private List<ClusterServiceFilterTypeInfo> defaultFilterTypeInfos;

    public DefaultSelector(List<ClusterServiceFilterTypeInfo> defaultFilterTypeInfos) {
        this.defaultFilterTypeInfos = defaultFilterTypeInfos;
    }

    @Override
    public List<ServiceInfo> selectServices(HttpServletRequest request, List<ServiceInfo> clusterServiceInfos) {
        // true means this server's own services stay in the result.
        return selectServicesBySelector(request, clusterServiceInfos, true);
    }

    public List<ServiceInfo> selectServicesBySelector(HttpServletRequest request, List<ServiceInfo> clusterServiceInfos, boolean includeLocal) {
        List<ServiceInfo> result = new ArrayList<ServiceInfo>();
        // A null cluster list gives an empty, modifiable list, so callers never receive null.
        if (clusterServiceInfos == null) {
            return result;
        }
        // The result keeps the order in which selectByServiceName returns the entries.
        for (ServiceInfo info : ServiceSelectorUtils.selectByServiceName(request, clusterServiceInfos)) {
            // Example: A is valid and local, B is valid and remote, C is invalid. With
            // includeLocal true the result is A, B; with false it is B alone.
            if (info.isValid && (includeLocal || !info.isLocal)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * A package-private accessor for the list passed to the constructor, returned as stored.
     */
    List<ClusterServiceFilterTypeInfo> getDefaultFilterTypeInfos() {
        return defaultFilterTypeInfos;
    }
}
