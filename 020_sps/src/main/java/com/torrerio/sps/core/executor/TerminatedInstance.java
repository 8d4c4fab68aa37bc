/*
 * An execution instance for a terminated run, rebuilt from its history: overall progress is read
 * from the history header, and progress for any parameter is 100.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.history.IWorkflowHistory;

public class TerminatedInstance extends HistoryPackagedInstance {
    public TerminatedInstance(String id, IWorkflowHistory history) {
        super(id, history);
    }


    @Override
    public int getProgress() {
        return history.getHeader().getProgress();
    }

    @Override
    public int getProgress(String parameter) {
        return 100;
    }
}
