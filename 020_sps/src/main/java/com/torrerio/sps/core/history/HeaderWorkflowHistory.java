/*
 * Presents a stored workflow history using only its header: the id, workflow name, success flag,
 * start and finish times and tags are all read straight from the IHistoryHeader given at
 * construction. Every method that would create or look up a process history returns the shared
 * NullProcessHistory instance. Callers therefore get an object whose getters yield null, zero or
 * empty arrays instead of process details, and nothing recorded through it is kept.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.workflow.IProcessItem;

import java.util.Map;

/***********************************************************
 * 工作流历史
 * <p>
 * 仅可获取工作流历史信息,无法获取本次工作流执行的运行过程信息
 **********************************************************/
class HeaderWorkflowHistory extends AbstractWorkflowHistory {

    private final IHistoryHeader header;

    /**
     * The header is stored as given, not copied, and every getter delegates to it, so later
     * changes to that header show through here.
     */
    public HeaderWorkflowHistory(IHistoryHeader header) {
        this.header = header;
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
    public Map<String, String> getTags() {
        return header.getTags();
    }

    @Override
    public String getWorkflowName() {
        return header.getWorkflowName();
    }

    @Override
    public IHistoryHeader getHeader() {
        return this.header;
    }

    @Override
    public IProcessHistory newProcessHistory(IProcessItem item) {
        return NullProcessHistory.getInstance();
    }

    @Override
    public IProcessHistory newProcessHistory(String namespace) {
        return NullProcessHistory.getInstance();
    }

    @Override
    public IProcessHistory newProcessHistory(String namespace, HeaderContent header) {
        return NullProcessHistory.getInstance();
    }

    @Override
    public IProcessHistory getProcessHistory(String id) {
        return NullProcessHistory.getInstance();
    }

    @Override
    public IProcessHistory getProcessHistoryByThreadName(String threadName) {
        return NullProcessHistory.getInstance();
    }

    @Override
    public boolean isSuccessful() {
        return this.header.isSuccessful();
    }

    @Override
    public String getId() {
        return this.header.getId();
    }
}
