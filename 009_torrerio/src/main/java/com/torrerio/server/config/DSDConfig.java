/*
 * Exposes the dependency-service detection configuration through a single getter.
 */
package com.torrerio.server.config;

public interface DSDConfig {
    /**
     * 获取依赖服务文件检测配置
     */
    DependencyServiceDetectionConfig getDSDConfig();


}
