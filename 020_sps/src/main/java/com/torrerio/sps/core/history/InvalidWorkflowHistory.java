/*
 * Workflow history built from only an id and a day, reporting as its workflow name the
 * CoreProperties text under String_History_Damaged with the id formatted in. Id, name and times
 * come from a fixed InvalidHistoryHeader whose setters ignore their input. Every process creation
 * or lookup returns a fresh InvalidProcessHistory tied to this object, and the history always
 * reports itself unsuccessful.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.workflow.IProcessItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class InvalidWorkflowHistory extends AbstractWorkflowHistory {

    /**
     * getId, getWorkflowName and both times read from this header, so they keep their constructed
     * values whatever setters are called.
     */
    private final IHistoryHeader header;

    InvalidWorkflowHistory(String id, Date day) {
        // The day must be non-null, because its millisecond value becomes both the start and
        // finish time. For example, a day of 1000 ms gives start 1000, finish 1000 and a duration
        // of zero.
        header = new InvalidHistoryHeader(id, day);
    }

    @Override
    public long getStartTime() {
        return header.getStartTime();
    }

    @Override
    public long getFinishTime() {
        return header.getFinishTime();
    }

    @Override
    public String getWorkflowName() {
        return header.getWorkflowName();
    }

    @Override
    public IHistoryHeader getHeader() {
        return header;
    }

    @Override
    public IProcessHistory newProcessHistory(IProcessItem processItem) {
        // Each call builds a new object, so two lookups return different instances even for the
        // same id.
        return new InvalidProcessHistory(this);
    }

    @Override
    public IProcessHistory newProcessHistory(String moniker) {
        return new InvalidProcessHistory(this);
    }

    @Override
    public IProcessHistory newProcessHistory(String threadName, HeaderContent headerEntry) {
        return new InvalidProcessHistory(this);
    }

    @Override
    public IProcessHistory getProcessHistory(String processId) {
        // Never returns null, even for an unknown id; callers get an object whose getters yield
        // null or zero instead of a missing result.
        return new InvalidProcessHistory(this);
    }

    @Override
    public IProcessHistory getProcessHistoryByThreadName(String forkedThreadName) {
        return new InvalidProcessHistory(this);
    }

    @Override
    public boolean isSuccessful() {
        // Always false, independent of the header's flag, which is also false.
        return false;
    }

    @Override
    public String getModel() {
        // A null model, so neither read-only nor edit mode is reported.
        return null;
    }

    @Override
    public String getId() {
        return header.getId();
    }

    /**
     * IHistoryHeader whose state is fixed at construction. Every setter is a no-op, and progress
     * and tags read as zero and an empty map.
     */
    public static class InvalidHistoryHeader implements IHistoryHeader {
        private final String id;
        private final String workflowName;
        /**
         * These zero initial values are always replaced in the constructor.
         */
        private long startTime = 0;
        private long finishTime = 0;

        public InvalidHistoryHeader(String id, Date day) {
            this.id = id;
            // StrUtil.format substitutes the id for the {} in the localized pattern; a pattern "{}
            // x" with id "a1" gives "a1 x".
            this.workflowName = StrUtil.format(CoreProperties.getString("String_History_Damaged"), id);
            this.startTime = day.getTime();
            this.finishTime = day.getTime();
        }

        @Override
        public void setId(String id) {

        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public void setWorkflowName(String workflowName) {

        }

        @Override
        public String getWorkflowName() {
            return this.workflowName;
        }

        @Override
        public void setSuccessful(boolean successful) {

        }

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public void setStartTime(long startTime) {

        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public void setFinishTime(long finishTime) {

        }

        @Override
        public long getFinishTime() {
            return finishTime;
        }

        @Override
        public void setProgress(int progress) {

        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public void setTags(Map<String, String> tags) {

        }

        @Override
        public Map<String, String> getTags() {
            // Returns a fresh map on each call, so changes a caller makes to it are not kept.
            return new HashMap<>();
        }
    }
}
