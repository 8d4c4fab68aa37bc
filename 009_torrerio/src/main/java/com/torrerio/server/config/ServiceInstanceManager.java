/*
 * Holds, in serializable form, the lazy-initialization flag for services together with the
 * idle-release and capacity settings. Lazy initialization is off by default, and the other two
 * settings are null.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 服务实例管理
 */
public class ServiceInstanceManager implements Serializable {

    private static final long serialVersionUID = 3001455871812495069L;
    /**
     * 是否延迟初始化服务
     */
    public boolean enableLazyInitService = false;
    /**
     * 空闲服务释放设置
     */
    public IdleDispose idleDispose;
    /**
     * 服务实例容量设置
     */
    public CapacityLimit capacityLimit;
}
