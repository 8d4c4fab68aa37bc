/*
 * Supplies one shared do-nothing IProcessHistory that workflow histories hand out when no real
 * process history exists. Every getter returns null, 0 or an empty array. Every setter ignores its
 * argument, stores nothing and returns null rather than this. The single instance is created
 * lazily by getInstance and shared across threads.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.history.impl.ProcessEntry;
import com.torrerio.sps.core.log.Level;

/*******************************************************************************
 * 空的 ProcessHistory
 *
 * 工作流历史调用ProcessHistory时，若无具体实例创建，则使用空的ProcessHistory来执行方法
 *
 ******************************************************************************/
class NullProcessHistory implements IProcessHistory {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to threads that read it without the lock.
     */
    private static volatile IProcessHistory instance;

    @Override
    public IWorkflowHistory getParent() {
        return null;
    }

    @Override
    public String getId() {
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

    @Override
    public IProcessHistory setStatus(String status) {
        return null;
    }

    /**
     * A fresh zero-length array is returned whatever levels are passed, so callers can loop over
     * the result without a null check; the same holds for getEntriesByDisplayLevels.
     */
    @Override
    public ProcessEntry[] getEntries(Level... levels) {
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
        return null;
    }

    /**
     * The unsynchronized first test keeps calls lock-free once the instance exists; the second
     * test, inside the lock, stops two threads that both saw null from creating two instances.
     */
    static IProcessHistory getInstance() {
        if (instance == null) {
            synchronized (NullProcessHistory.class) {
                if (instance == null) {
                    instance = new NullProcessHistory();
                }
            }
        }
        return instance;
    }
}
