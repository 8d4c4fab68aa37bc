/*
 * A result stored for a node that cannot be reached; checkTask uses this type to pass
 * unreachability on to child nodes.
 */
package com.torrerio.sps.core.executor;

/**
 * <p>
 * 任务不可达类
 * </p>
 *
 */
public class TaskUnreachable extends TaskResult {
    public TaskUnreachable(TaskNode taskNode) {
        super(taskNode);
    }

    @Override
    public int getStatus() {
        return TaskStatusManager.TASK_UNREACHABLE;
    }
}
