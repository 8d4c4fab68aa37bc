package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

/**
 * 集群客户端：本节点访问集群服务（集群请求分发）所用的客户端，由 ClusterClientFactory 按集群设置创建。
 */
public interface ClusterClient {
    /** 集群中当前可用的服务（请求分发时从中选出处理请求的服务） */
    List<ServiceInfo> listServiceInfos();
}
