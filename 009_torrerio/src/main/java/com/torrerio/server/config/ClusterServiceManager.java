/*
 * Reads and updates the cluster service configuration and the list of cluster members, updating
 * one member at a time.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * 管理集群服务的设置和集群成员。
 */
public interface ClusterServiceManager {
    ClusterServiceConfig getClusterServiceConfig();

    void updateClusterServiceConfig(ClusterServiceConfig config);

    List<ClusterMemberInfo> getClusterMemberInfo();

    void updateClusterMemberInfo(ClusterMemberInfo memberInfo);
}
