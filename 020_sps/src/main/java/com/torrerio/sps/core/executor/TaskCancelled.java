/*
 * Result recorded when a task was cancelled; its status is CANCELLED (4).
 */
package com.torrerio.sps.core.executor;

/**
 * 异步任务被取消状态
 */
public class TaskCancelled extends TaskResult {

    public TaskCancelled(TaskNode taskNode) {
        super(taskNode);
    }

    @Override
    public int getStatus() {
        return TaskResult.CANCELLED;
    }

}
