package com.torrerio.iportal.gpa.commontypes;

/**
 * 任务执行结果
 */
public enum TaskResult {
    /**
     * 任务成功
     */
    succeeded,
    /**
     * 任务失败
     */
    failed,
    /**
     * 任务异常
     */
    exception,
    /**
     * 任务被取消
     */
    cancelled,
    /**
     * 任务机器无网络（不可访问）
     */
    unreachable,
    /**
     * 任务被忽略
     */
    ignored
}
