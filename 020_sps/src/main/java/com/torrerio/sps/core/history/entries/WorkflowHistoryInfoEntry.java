/*
 * Plain data holder summarising one workflow history: its id, workflow name, success flag and
 * start and finish times, either copied once from an IWorkflowHistory or filled in through
 * setters.
 */
package com.torrerio.sps.core.history.entries;

import com.torrerio.sps.core.history.IWorkflowHistory;

/*******************************************************
 * 工作流历史的基本信息
 *******************************************************/
public class WorkflowHistoryInfoEntry {

    /** 工作流历史ID */
    private String historyId;
    /** 工作流名称 */
    private String workflowName;
    /** 是否执行成功 */
    private boolean successful;
    /** 开始执行时间 */
    private long startTime;
    /** 完成执行时间 */
    private long finishedTime;

    /**
     * Leaves every field at its Java default: null for the strings, false for the flag and 0 for
     * the times.
     */
    public WorkflowHistoryInfoEntry() {
    }

    /**
     * Takes a one-time snapshot, so later changes to the history are not reflected here; a null
     * history throws NullPointerException.
     */
    public WorkflowHistoryInfoEntry(IWorkflowHistory history) {
        this.historyId = history.getId();
        this.workflowName = history.getWorkflowName();
        this.successful = history.isSuccessful();
        this.startTime = history.getStartTime();
        this.finishedTime = history.getFinishTime();
    }

    /**
     * The property is exposed as id although the field is historyId, and finishedTime is filled
     * from getFinishTime.
     */
    public String getId() {
        return this.historyId;
    }

    public void setId(String id) {
        this.historyId = id;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }
}
