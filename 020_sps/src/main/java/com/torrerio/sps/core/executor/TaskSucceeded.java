/*
 * A finished-task result whose status is TASK_READY, the same code checkTask uses for a node that
 * may run.
 */
package com.torrerio.sps.core.executor;

import java.util.Map;

/**
 * <p>
 * 任务执行成功类
 * </p>
 *
 */
public class TaskSucceeded extends TaskResult {
    public TaskSucceeded(TaskNode taskNode) {
        super(taskNode);
    }

    @Override
    public int getStatus() {
        return TaskStatusManager.TASK_READY;
    }

    public Map<String, Object> getOutputs() {
        // Outputs are null here, so callers must cope with a missing map.
        return null;
    }

}
