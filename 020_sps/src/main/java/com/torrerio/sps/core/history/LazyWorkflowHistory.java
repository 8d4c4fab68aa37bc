/*
 * Wraps a workflow history that a supplier builds on demand and that is held only through a soft
 * reference, so the garbage collector may reclaim it and a later call rebuilds it. Nearly every
 * method forwards to the instance returned by resolveHistory, which loads that instance first when
 * needed. The workflow name, success flag, start and finish times, tags and id are instead
 * answered from a header or stored id when one is available, so these queries can avoid loading
 * the full history. The header comes from the constructor, or from the loaded history on the first
 * getHeader call, and is then kept strongly. resolveHistory and getHeader both synchronize on this
 * object.
 */
package com.torrerio.sps.core.history;

import com.torrerio.sps.core.history.impl.HeaderContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.workflow.IProcessItem;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Supplier;

public class LazyWorkflowHistory implements IWorkflowHistory {

    /**
     * Invoked whenever no live history is held, both on first use and after the collector clears
     * the soft reference, so it may run more than once over this object's life.
     */
    private final Supplier<IWorkflowHistory> historySupplier;
    /**
     * Null until the first resolveHistory call; the soft referent may be cleared at any time after
     * that, which resolveHistory treats like the null case.
     */
    private Reference<IWorkflowHistory> historyRef;
    /**
     * Fixed at construction; it may be null with the id constructor, and then getId falls back to
     * the loaded history.
     */
    private final String id;
    /**
     * Not final because getHeader fills it lazily from the loaded history; once set it stays, even
     * if the history itself is later reclaimed.
     */
    private IHistoryHeader header;

    /**
     * Synchronized so two threads missing at the same moment do not both run the supplier. The
     * referent is read once into a local, so a collection between the check and the return cannot
     * make this method return null. Example: the first call sees historyRef null, runs the
     * supplier and wraps the result; if memory pressure later clears it, get() yields null and the
     * supplier runs again, and all later calls go to that new instance.
     */
    private synchronized IWorkflowHistory resolveHistory() {
        IWorkflowHistory history = null;
        if (null != historyRef) {
            history = historyRef.get();
        }
        if (null == history) {
            history = historySupplier.get();
            // A null from the supplier is returned as is, and since the referent is null the next
            // call runs the supplier again.
            historyRef = new SoftReference<>(history);
        }
        return history;
    }

    /**
     * Leaves header null, so the first header-backed query calls getHeader, which loads the
     * history to obtain it.
     */
    public LazyWorkflowHistory(String id, Supplier<IWorkflowHistory> supplier) {
        this.historySupplier = supplier;
        this.id = id;
    }

    /**
     * The header must be non-null because the id is read from it here; with it stored, the
     * header-backed getters never load the history.
     */
    public LazyWorkflowHistory(IHistoryHeader header, Supplier<IWorkflowHistory> supplier) {
        this.historySupplier = supplier;
        this.id = header.getId();
        this.header = header;
    }

    @Override
    public String getWorkflowName() {
        // getHeader itself loads the history when no header is stored yet, so the else branch runs
        // only when the loaded history also reports no header.
        IHistoryHeader header = getHeader();
        if (null != header) {
            return header.getWorkflowName();
        } else {
            return resolveHistory().getWorkflowName();
        }
    }

    @Override
    public void setWorkflowName(String workflowName) {
        resolveHistory().setWorkflowName(workflowName);
    }

    @Override
    public IProcessHistory newProcessHistory(IProcessItem processItem) {
        return resolveHistory().newProcessHistory(processItem);
    }

    @Override
    public IProcessHistory newProcessHistory(String processId) {
        return resolveHistory().newProcessHistory(processId);
    }

    @Override
    public IProcessHistory newProcessHistory(String id, HeaderContent title) {
        return resolveHistory().newProcessHistory(id, title);
    }

    @Override
    public IProcessHistory getProcessHistory(String processId) {
        return resolveHistory().getProcessHistory(processId);
    }

    @Override
    public IProcessHistory getProcessHistoryByThreadName(String threadName) {
        return resolveHistory().getProcessHistoryByThreadName(threadName);
    }

    @Override
    public IProcessHistory[] getProcesses() {
        return resolveHistory().getProcesses();
    }

    @Override
    public boolean isSuccessful() {
        // Same lookup order as getWorkflowName: stored or fetched header first, loaded history
        // only when neither exists.
        IHistoryHeader header = getHeader();
        if (null != header) {
            return header.isSuccessful();
        } else {
            return resolveHistory().isSuccessful();
        }
    }

    @Override
    public void setSuccessful(boolean isSuccessful) {
        resolveHistory().setSuccessful(isSuccessful);
    }

    @Override
    public String getModel() {
        return resolveHistory().getModel();
    }

    @Override
    public void setModel(String model) {
        resolveHistory().setModel(model);
    }

    @Override
    public String getId() {
        // A non-null id given at construction is returned without touching the supplier.
        if (null != id) {
            return id;
        } else {
            return resolveHistory().getId();
        }
    }

    @Override
    public void setId(String id) {
        // Goes to the loaded history; getId keeps returning the id fixed at construction whenever
        // that id is non-null.
        resolveHistory().setId(id);
    }

    @Override
    public void open() {
        // Like every forwarding method, this loads the history first if it is not held, and acts
        // on whichever instance resolveHistory returns at that moment.
        resolveHistory().open();
    }

    @Override
    public void openProcessHistory(String processId) {
        resolveHistory().openProcessHistory(processId);
    }

    @Override
    public void closeProcessHistory(String processId) {
        resolveHistory().closeProcessHistory(processId);
    }

    @Override
    public void setStartTime(long time) {
        resolveHistory().setStartTime(time);
    }

    @Override
    public void setFinishTime(long time) {
        resolveHistory().setFinishTime(time);
    }

    @Override
    public void add(IHistoryEntry entry) {
        // Entries are added to the currently held instance; if that instance is reclaimed, later
        // calls reach a new one from the supplier.
        resolveHistory().add(entry);
    }

    @Override
    public void addContent(IHistoryContent content, Level level) {
        resolveHistory().addContent(content, level);
    }

    @Override
    public void addContent(IHistoryContent content, Level level, long entryTime) {
        resolveHistory().addContent(content, level, entryTime);
    }

    @Override
    public void addContent(IHistoryContent content, Level level, Level displayLevel) {
        resolveHistory().addContent(content, level, displayLevel);
    }

    @Override
    public void addContent(IHistoryContent content, Level level, Level displayLevel, long entryTime) {
        resolveHistory().addContent(content, level, displayLevel, entryTime);
    }

    @Override
    public void addProcessContent(String processId, IHistoryContent content, Level level) {
        resolveHistory().addProcessContent(processId, content, level);
    }

    @Override
    public void addProcessContent(String processId, IHistoryContent content, Level level, long entryTime) {
        resolveHistory().addProcessContent(processId, content, level, entryTime);
    }

    @Override
    public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel) {
        resolveHistory().addProcessContent(processId, content, level, displayLevel);
    }

    @Override
    public void addProcessContent(String processId, IHistoryContent content, Level level, Level displayLevel,
            long entryTime) {
        resolveHistory().addProcessContent(processId, content, level, displayLevel, entryTime);
    }

    @Override
    public void setEnabledLevels(Level... levels) {
        resolveHistory().setEnabledLevels(levels);
    }

    @Override
    public Level[] getEnabledLevels() {
        return resolveHistory().getEnabledLevels();
    }

    @Override
    public void trace(String msg) {
        resolveHistory().trace(msg);
    }

    @Override
    public void traceInProcess(String processId, String msg) {
        resolveHistory().traceInProcess(processId, msg);
    }

    @Override
    public void debug(String msg) {
        resolveHistory().debug(msg);
    }

    @Override
    public void debugInProcess(String processId, String msg) {
        resolveHistory().debugInProcess(processId, msg);
    }

    @Override
    public void info(String msg) {
        resolveHistory().info(msg);
    }

    @Override
    public void infoInProcess(String processId, String msg) {
        resolveHistory().infoInProcess(processId, msg);
    }

    @Override
    public void warn(String msg) {
        resolveHistory().warn(msg);
    }

    @Override
    public void warnInProcess(String processId, String msg) {
        resolveHistory().warnInProcess(processId, msg);
    }

    @Override
    public void warn(Throwable throwable) {
        resolveHistory().warn(throwable);
    }

    @Override
    public void warnInProcess(String processId, Throwable throwable) {
        resolveHistory().warnInProcess(processId, throwable);
    }

    @Override
    public void error(String msg) {
        resolveHistory().error(msg);
    }

    @Override
    public void errorInProcess(String processId, String msg) {
        resolveHistory().errorInProcess(processId, msg);
    }

    @Override
    public void error(Throwable throwable) {
        resolveHistory().error(throwable);
    }

    @Override
    public void errorInProcess(String processId, Throwable throwable) {
        resolveHistory().errorInProcess(processId, throwable);
    }

    @Override
    public void fatal(String msg) {
        resolveHistory().fatal(msg);
    }

    @Override
    public void fatalInProcess(String processId, String msg) {
        resolveHistory().fatalInProcess(processId, msg);
    }

    @Override
    public boolean isEditable() {
        return resolveHistory().isEditable();
    }

    @Override
    public void setEditable(boolean isEditable) {
        resolveHistory().setEditable(isEditable);
    }

    @Override
    public IHistoryEntry[] getEntries(Comparator<IHistoryEntry> comparator, Level... levels) {
        return resolveHistory().getEntries(comparator, levels);
    }

    @Override
    public IHistoryEntry[] getEntriesByDisplayLevels(Comparator<IHistoryEntry> comparator, Level... displayLevels) {
        return resolveHistory().getEntriesByDisplayLevels(comparator, displayLevels);
    }

    @Override
    public IHistoryEntry[] getEntries(Level... levels) {
        return resolveHistory().getEntries(levels);
    }

    @Override
    public IHistoryEntry[] getEntriesByDisplayLevels(Level... displayLevels) {
        return resolveHistory().getEntriesByDisplayLevels(displayLevels);
    }

    @Override
    public void addHistoryEntryAddedListener(HistoryEntryAddedListener listener) {
        // Listeners are registered on the current instance only; an instance rebuilt by the
        // supplier after collection does not inherit them through this class.
        resolveHistory().addHistoryEntryAddedListener(listener);
    }

    @Override
    public void removeHistoryEntryAddedListener(HistoryEntryAddedListener listener) {
        resolveHistory().removeHistoryEntryAddedListener(listener);
    }

    @Override
    public void addHistoryOpenedListener(HistoryOpenedListener listener) {
        resolveHistory().addHistoryOpenedListener(listener);
    }

    @Override
    public void removeHistoryOpenedListener(HistoryOpenedListener listener) {
        resolveHistory().removeHistoryOpenedListener(listener);
    }

    @Override
    public void addHistoryClosedListener(HistoryClosedListener listener) {
        resolveHistory().addHistoryClosedListener(listener);
    }

    @Override
    public void removeHistoryClosedListener(HistoryClosedListener listener) {
        resolveHistory().removeHistoryClosedListener(listener);
    }

    @Override
    public long getStartTime() {
        // Start time comes from the header when one is available, so reading it need not keep the
        // full history in memory.
        IHistoryHeader header = getHeader();

        if (null != header) {
            return header.getStartTime();
        } else {
            return resolveHistory().getStartTime();
        }
    }

    @Override
    public long getFinishTime() {
        IHistoryHeader header = getHeader();

        if (null != header) {
            return header.getFinishTime();
        } else {
            return resolveHistory().getFinishTime();
        }
    }

    @Override
    public void close() {
        // Forwards without dropping the soft reference, so a later call reuses the same instance
        // while the collector has not cleared it.
        resolveHistory().close();
    }

    @Override
    public LazyWorkflowHistoryOperation getLazyOperation() {
        return resolveHistory().getLazyOperation();
    }

    @Override
    public Map<String, String> getTags() {
        // Tags follow the same header-first order; the returned map is whatever the header or
        // history hands back.
        IHistoryHeader header = getHeader();
        if (null != header) {
            return header.getTags();
        } else {
            return resolveHistory().getTags();
        }
    }

    @Override
    public synchronized IHistoryHeader getHeader() {
        if (null == header) {
            header = resolveHistory().getHeader();
        }
        return header;
    }
}
