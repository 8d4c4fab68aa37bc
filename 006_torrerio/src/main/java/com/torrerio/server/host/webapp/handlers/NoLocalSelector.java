/*
 * Wraps another cluster selector and narrows its result by service name. When the wrapped selector
 * is a `DefaultSelector`, it calls `selectServicesBySelector` with false instead of the plain
 * method. If that selection is null or empty, the service-name filter is applied to the full
 * cluster list instead, so a result is still attempted.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>title:NoLocalSelector</p>
 * <p>description:服务反向代理时不指向本地的代理策略</p>
 */
class NoLocalSelector implements ClusterServicesSelector {

    private ClusterServicesSelector selector;

    NoLocalSelector (ClusterServicesSelector selector) {
        this.selector = selector;
    }

    @Override
    public List<ServiceInfo> selectServices(HttpServletRequest request, List<ServiceInfo> clusterServiceInfos) {
        List<ServiceInfo> serviceInfos = new ArrayList<>();
        if (selector instanceof DefaultSelector) {
            serviceInfos = ((DefaultSelector)selector).selectServicesBySelector(request, clusterServiceInfos, false);
        } else {
            serviceInfos = selector.selectServices(request, clusterServiceInfos);
        }
        if (serviceInfos == null || serviceInfos.isEmpty()) {
            serviceInfos = ServiceSelectorUtils.selectByServiceName(request, clusterServiceInfos);
        } else {
            serviceInfos = ServiceSelectorUtils.selectByServiceName(request, serviceInfos);
        }
        return serviceInfos;
    }
}
