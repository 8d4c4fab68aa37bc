package com.torrerio.server.config;

/**
 * 服务类型
 */
public enum ServiceType {

    /**
     * 服务提供者
     */
    Provider,
    /**
     * 服务提供者集合
     */
    ProviderSet,
    /**
     * 服务组件
     */
    Component,
    /**
     * 服务组件集合
     */
    ComponentSet,
    /**
     * 服务接口
     */
    Interface
    
}
