/*
 * Mutable header of a workflow history holding id, workflow name, success flag, start and finish
 * times, progress and tags, set through constructors or setters and read back as stored.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.IHistoryHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作流历史信息头
 */
public class HistoryHeaderImpl implements IHistoryHeader {

    private String headerId;

    private String workflowName;

    /**
     * Until set, a header counts as not successful, with both times and the progress at 0.
     */
    private boolean successful = false;

    private long startTime = 0;

    private long finishTime = 0;

    private int progress = 0;

    private Map<String, String> tags;

    public HistoryHeaderImpl() {
    }

    /**
     * Only the id is set; workflowName and tags stay null and the rest keep their defaults.
     */
    public HistoryHeaderImpl(String id) {
        this.headerId = id;
    }

    public HistoryHeaderImpl(String id, String workflowName, boolean successful,
                             long startTime, long finishTime, int progress, Map<String, String> tags) {
        this.headerId = id;
        this.workflowName = workflowName;
        this.successful = successful;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.progress = progress;
        // The tags map is kept as passed, not copied, so later changes by the caller reach the
        // copies that getTags returns.
        this.tags = tags;
    }

    @Override
    public void setId(String id) {
        this.headerId = id;
    }

    @Override
    public String getId() {
        return this.headerId;
    }

    @Override
    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    @Override
    public String getWorkflowName() {
        return this.workflowName;
    }

    @Override
    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    @Override
    public boolean isSuccessful() {
        return this.successful;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    @Override
    public long getFinishTime() {
        return this.finishTime;
    }

    @Override
    public void setProgress(int progress) {
        // Any int is accepted, since no range is enforced here.
        this.progress = progress;
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    @Override
    public void setTags(Map<String, String> tags) {
        // As in the full constructor, the map is stored without copying, and null is allowed.
        this.tags = tags;
    }

    @Override
    public Map<String, String> getTags() {
        // getTags never returns null: a null map gives a new empty HashMap, and otherwise a copy,
        // so edits to the result do not reach the header.
        if (this.tags == null) {
            return new HashMap<>();
        }
        return new HashMap<>(this.tags);
    }
}
