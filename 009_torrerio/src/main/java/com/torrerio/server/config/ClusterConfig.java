/*
 * A read-only view of cluster configuration: members, service configuration, reporter settings,
 * service token, cluster and control settings, and the configured and default service filter
 * types.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * 集群相关的配置：集群成员、集群服务、集群上报、集群控制和服务过滤。
 */
public interface ClusterConfig {
    List<ClusterMemberInfo> getClusterMemberInfos();

    ClusterServiceConfig getClusterServiceConfig();

    List<ReporterSetting> getRepoterSettings();

    String getServiceToken();

    ClusterSetting getClusterSetting();

    ClusterControllableSetting getClusterControllableSetting();

    List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos();

    List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos();
}
