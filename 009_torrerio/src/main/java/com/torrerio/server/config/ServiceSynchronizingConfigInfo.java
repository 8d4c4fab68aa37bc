package com.torrerio.server.config;

import java.util.Set;

/**
 * 服务同步配置信息
 */
public class ServiceSynchronizingConfigInfo {

    /**
     * 目标存储配置
     */
    public ServiceStorageInfo targetStorage;
    /**
     * 待同步的类型。
     */
    public Set<ServiceSynchronizingType> types;
}
