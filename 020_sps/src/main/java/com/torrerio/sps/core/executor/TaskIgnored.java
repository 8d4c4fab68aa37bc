/*
 * Result recorded when a task was skipped; its status is IGNORED (16).
 */
package com.torrerio.sps.core.executor;

/**
 * 异步任务被忽略状态
 */
public class TaskIgnored extends TaskResult {

    public TaskIgnored(TaskNode node) {
        super(node);
    }

    @Override
    public int getStatus() {
        return TaskResult.IGNORED;
    }

}
