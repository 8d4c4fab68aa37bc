/*
 * Read-only view of one workflow execution: counts, tags and start and finish times are all
 * derived from the IWorkflowHistory returned by getHistory(). When there is no history, or no
 * process array, the count and time defaults fall back to -1 and getTags falls back to an empty
 * map. Implementations need only supply the name, progress and history; the rest derive from it.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.history.IWorkflowHistory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 执行实例
 */
public interface IExecutionInstance {

    String getName();

    int getProgress();

    int getProgress(String name);

    default int getTotalCount() {
        return Optional.ofNullable(getHistory())
                .map(IWorkflowHistory::getProcesses)
                .map(e -> e.length)
                .orElse(-1);
    }

    /**
     * By default this reports the same number as getTotalCount; implementations may override it.
     */
    default int getFinishedCount() {
        return getTotalCount();
    }

    /**
     * The int status is first turned into its text form, and processes are matched on that text.
     * For example, TaskResult.FAILED (1) becomes "failed". An unmapped int becomes "waiting", so
     * it counts processes whose status text is "waiting".
     */
    default int getCountByStatus(int status) {
        String statusText = TaskResult.getStatusText(status);
        return Optional.ofNullable(getHistory())
                .map(IWorkflowHistory::getProcesses)
                .map(e -> Arrays.stream(e)
                        .filter(p -> StringUtils.stringEquals(p.getStatus(), statusText))
                        .count())
                .map(Long::intValue)
                .orElse(-1);
    }

    default Map<String, String> getTags() {
        return Optional.ofNullable(getHistory())
                .map(IWorkflowHistory::getTags)
                .orElse(new HashMap<>());
    }

    IWorkflowHistory getHistory();

    default Long getStartTime() {
        return Optional.ofNullable(getHistory())
                .map(IWorkflowHistory::getStartTime)
                .orElse(-1L);
    }

    default Long getFinishedTime() {
        return Optional.ofNullable(getHistory())
                .map(IWorkflowHistory::getFinishTime)
                .orElse(-1L);
    }

}
