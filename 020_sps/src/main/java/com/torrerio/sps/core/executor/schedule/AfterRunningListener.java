package com.torrerio.sps.core.executor.schedule;

import java.util.EventListener;

/**
 * @className: AfterRunningListener
 * @description: 执行完成监听器
 */
public interface AfterRunningListener extends EventListener {
    /**
     * 执行完成
     *
     * @param event 执行完成事件
     */
    public void running(AfterRunningEvent event);
}
