/*
 * Immutable event pairing a workflow history with the millisecond time it was opened; that time
 * defaults to the current time when none is given.
 */
package com.torrerio.sps.core.history;

import cn.hutool.core.date.DateUtil;

public class HistoryOpenedEvent {
    private final IWorkflowHistory history;
    private final long date;

    public HistoryOpenedEvent(IWorkflowHistory history) {
        this(history, DateUtil.current());
    }

    public HistoryOpenedEvent(IWorkflowHistory history, long date) {
        this.history = history;
        this.date = date;
    }

    public IWorkflowHistory getHistory() {
        return history;
    }

    public long getDate() {
        return date;
    }
}
