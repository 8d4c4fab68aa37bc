package com.torrerio.services.cluster.api;

import com.torrerio.server.config.ClusterSetting;

/**
 * 集群客户端工厂，由 ClusterBeanFactory 按 clusterBean.xml 创建。
 */
public interface ClusterClientFactory {

    ClusterClient newClusterClient(ClusterSetting setting);
}
