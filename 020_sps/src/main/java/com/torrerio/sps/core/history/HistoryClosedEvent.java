/*
 * Carries the workflow history that has closed; FileHistoryCache.remove reads it to persist and
 * cache that history.
 */
package com.torrerio.sps.core.history;

public class HistoryClosedEvent {
    private final IWorkflowHistory history;

    public HistoryClosedEvent(IWorkflowHistory history) {
        this.history = history;
    }

    public IWorkflowHistory getHistory() {
        return history;
    }
}
