package com.torrerio.sps.core.executor.schedule;

import java.util.EventListener;

/**
 * @className: BeforeRunningListener
 * @description: 执行前监听器
 */
public interface BeforeRunningListener extends EventListener {
    /**
     * 执行前调用
     *
     * @param event 执行前参数
     */
    public void running(BeforeRunningEvent event);
}
