/*
 * Process history that InvalidWorkflowHistory returns for every process lookup or creation. It
 * keeps only its parent and otherwise answers with nulls, zeros and empty arrays. Every setter
 * discards its argument and returns null instead of this, so a chained call such as
 * setId(x).setTitle(y) throws a NullPointerException.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.log.Level;

public class InvalidProcessHistory implements IProcessHistory{

    private InvalidWorkflowHistory parent;

    /**
     * Package-private constructor; in the code here, InvalidWorkflowHistory creates these objects
     * and passes itself as the parent.
     */
    InvalidProcessHistory(InvalidWorkflowHistory parent) {
        this.parent = parent;
    }

    @Override
    public IWorkflowHistory getParent() {
        // This is the only real value the object returns, so IHistoryHelper.getWorkflowHistory
        // still reaches the invalid workflow history.
        return parent;
    }

    @Override
    public String getId() {
        // With a null id, IHistoryHelper.addHistoryContent forwards null as the process id to the
        // parent's addProcessContent.
        return null;
    }

    @Override
    public IProcessHistory setId(String id) {
        return null;
    }

    @Override
    public String getThreadName() {
        return null;
    }

    @Override
    public IProcessHistory setThreadName(String threadName) {
        return null;
    }

    @Override
    public String getFactoryName() {
        return null;
    }

    @Override
    public IProcessHistory setFactoryName(String factoryName) {
        return null;
    }

    @Override
    public String getNamespace() {
        return null;
    }

    @Override
    public IProcessHistory setNamespace(String namespace) {
        return null;
    }

    @Override
    public String getProcessName() {
        return null;
    }

    @Override
    public IProcessHistory setProcessName(String processName) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public IProcessHistory setTitle(String title) {
        return null;
    }

    @Override
    public long getStartTime() {
        // Start and finish times are zero, unlike the parent's header, which reports the day it
        // was built with.
        return 0;
    }

    @Override
    public IProcessHistory setStartTime(long startTime) {
        return null;
    }

    @Override
    public long getFinishTime() {
        return 0;
    }

    @Override
    public IProcessHistory setFinishTime(long finishTime) {
        return null;
    }

    /**
     * getStatus is not overridden, so it reports the interface default "waiting" regardless of
     * what is passed here.
     */
    @Override
    public IProcessHistory setStatus(String status) {
        return null;
    }

    @Override
    public ProcessEntry[] getEntries(Level... levels) {
        // Returning empty arrays rather than null lets callers iterate without a null check.
        return new ProcessEntry[0];
    }

    @Override
    public ProcessEntry[] getEntriesByDisplayLevels(Level... levels) {
        return new ProcessEntry[0];
    }

    @Override
    public ProcessEntry getInput() {
        return null;
    }

    @Override
    public ProcessEntry getOutput() {
        return null;
    }

    @Override
    public HeaderContent createHeader() {
        // Returns a null header, so callers that read it must check for null.
        return null;
    }
}
