/*
 * Result recorded when a task ran but did not succeed; its status is FAILED (1). message stays
 * null until setMessage is called.
 */
package com.torrerio.sps.core.executor;

/**
 * 异步任务执行失败状态
 */
public class TaskFailed extends TaskResult {

    private String message;

    public TaskFailed(TaskNode task) {
        super(task);
    }

    @Override
    public int getStatus() {
        return TaskResult.FAILED;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
