package com.torrerio.server.config;

/**
 * 管理本服务的集群设置。
 */
public interface ClusterManager {
    ClusterSetting getSetting();

    /** Applies and saves a new cluster setting. */
    void update(ServerConfiguration serverConfig, ClusterSetting setting);
}
