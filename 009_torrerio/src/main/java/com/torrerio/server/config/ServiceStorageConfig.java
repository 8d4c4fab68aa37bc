package com.torrerio.server.config;

/**
 * 服务存储配置获取
 */
public interface ServiceStorageConfig {
    /**
     * 获取服务存储配置
     */
    ServiceStorageInfo getServiceStorageConfigInfo();
}
