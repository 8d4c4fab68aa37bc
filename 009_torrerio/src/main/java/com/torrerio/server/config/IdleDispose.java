/*
 * Serializable settings for releasing resources that stay idle a long time. Only the enable flag
 * gets an explicit default, so checkPeriod and maxIdleTime start at zero.
 */
package com.torrerio.server.config;

import java.io.Serializable;

public class IdleDispose implements Serializable {
    /**
     * 长空闲释放配置
     */
    private static final long serialVersionUID = -4539231472174283975L;

    public boolean enable;// 是否开始长空闲服务资源释放， 默认不开启

    public long checkPeriod;// 设置检测资源是否需要释放的周期

    public long maxIdleTime;// 设置长空闲资源的最大空闲时间， 资源空闲时间超过maxIdleTime,则对该服务实例进行资源释放

    public IdleDispose() {
        this.enable = false;
    }

}
