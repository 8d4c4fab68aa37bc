/*
 * Creates a fresh DefaultClusterClient on every call and passes the setting through unchanged,
 * null included; the client keeps its own copy.
 */
package com.torrerio.services.cluster;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterClientFactory;

/**
 * 默认的集群客户端工厂：每个集群设置一个 DefaultClusterClient。在 clusterBean.xml 中登记。
 */
public class DefaultClusterClientFactory implements ClusterClientFactory {

    @Override
    public ClusterClient newClusterClient(ClusterSetting setting) {
        return new DefaultClusterClient(setting);
    }
}
