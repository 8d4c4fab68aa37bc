package com.torrerio.services.cluster.api;

/**
 * 集群服务过滤器：配置项 ClusterServiceFilter 按类名创建的过滤器类型（需公开的无参构造方法）。
 */
public interface ClusterServiceFilter {
}
