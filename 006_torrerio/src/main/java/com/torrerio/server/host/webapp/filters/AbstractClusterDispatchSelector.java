package com.torrerio.server.host.webapp.filters;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Cluster select a service manager to dispatch request in multi choices.
 * This is a tool to achieve custom selection.
 *
 */
public abstract class AbstractClusterDispatchSelector {

    /**
     * Picks one entry of serviceInfos for this request. Implementations may return null when
     * nothing fits.
     */
    abstract public ServiceInfo select(List<ServiceInfo> serviceInfos, HttpServletRequest request);
}
