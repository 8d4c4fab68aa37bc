package com.torrerio.sps.core.events;

import java.util.EventListener;

/**
 * 工作流项目状态监听
 * 
 */
public interface WorkflowItemStatusChangedListener extends EventListener {
    /**
     * 监听
     * @param event
     */
    void workflowItemStatusChanged(WorkflowItemStatusChangedEvent event);
}
