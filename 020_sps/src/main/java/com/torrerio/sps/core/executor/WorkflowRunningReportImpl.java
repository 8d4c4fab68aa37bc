/*
 * A running report that passes progress and counts straight through to the execution instance.
 * Start and finish times are formatted as "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.Optional;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * WorkflowRunningReport实现类
 */
public class WorkflowRunningReportImpl implements IWorkflowRunningReport {

    /**
     * 时间格式类
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 执行实例
     */
    private final IExecutionInstance executionInstance;

    /**
     * WorkflowRunningReportImpl 构造方法
     *
     * @param executionInstance 执行实例
     */
    public WorkflowRunningReportImpl(IExecutionInstance executionInstance) {
        this.executionInstance = executionInstance;
    }

    @Override
    public int getProgress() {
        return executionInstance.getProgress();
    }

    @Override
    public int getTotalCount() {
        return executionInstance.getTotalCount();
    }

    @Override
    public int getFinishedCount() {
        return executionInstance.getFinishedCount();
    }

    @Override
    public String getStartTime() {
        // Only a positive time is formatted, read as epoch milliseconds in the local time zone; a
        // missing or non-positive time gives an empty string.
        return Optional.ofNullable(executionInstance.getStartTime()).filter(t -> t > 0)
                .map(t -> dateFormat.format(new Date(t))).orElse("");
    }

    @Override
    public String getFinishedTime() {
        // Uses the same rule as the start time, so an unfinished run reports an empty string.
        return Optional.ofNullable(executionInstance.getFinishedTime()).filter(t -> t > 0)
                .map(t -> dateFormat.format(new Date(t))).orElse("");
    }

}
