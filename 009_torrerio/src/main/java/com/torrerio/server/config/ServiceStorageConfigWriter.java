package com.torrerio.server.config;

/**
 * 服务存储配置保存
 */
public interface ServiceStorageConfigWriter {
    /**
     * 保存服务存储配置
     */
    boolean updateServiceStorageConfigInfo(ServiceStorageInfo serviceStorageInfo);
}
