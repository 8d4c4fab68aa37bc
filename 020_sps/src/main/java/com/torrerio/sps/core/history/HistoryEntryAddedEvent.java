/*
 * Pairs a workflow history with the entry just added to it, for delivery to
 * HistoryEntryAddedListener implementations through entryAdded.
 */
package com.torrerio.sps.core.history;

public class HistoryEntryAddedEvent {
    private final IWorkflowHistory history;
    private final IHistoryEntry addedEntry;

    public HistoryEntryAddedEvent(IWorkflowHistory history, IHistoryEntry addedEntry) {
        this.history = history;
        this.addedEntry = addedEntry;
    }

    public IWorkflowHistory getHistory() {
        return history;
    }
    public IHistoryEntry getAddedEntry() {
        return this.addedEntry;
    }
}
