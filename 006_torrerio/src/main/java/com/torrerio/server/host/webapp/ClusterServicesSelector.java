/*
 * A single-method contract: given the incoming request and the cluster's full service list, an
 * implementation returns the subset that may take it. DefaultSelector is one implementation.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 集群请求分发时，从集群的服务列表中选出能处理该请求的服务
 */
public interface ClusterServicesSelector {
    List<ServiceInfo> selectServices(HttpServletRequest request, List<ServiceInfo> clusterServiceInfos);
}
