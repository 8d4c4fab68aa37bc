/*
 * Sends each entry to storage as soon as it is added to a captured history. capture creates and
 * starts one writer per history from the storage option and subscribes the listener. onEntryAdded
 * forwards each new entry to that history's writer, and release unsubscribes, closes the writer
 * and forgets it. setHistoryStorage must come before capture; otherwise the writer lookup throws
 * and the exception is only logged.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.history.HistoryEntryAddedEvent;
import com.torrerio.sps.core.history.HistoryEntryAddedListener;
import com.torrerio.sps.core.history.IHistorySaveStrategy;
import com.torrerio.sps.core.history.IHistoryStorageOption;
import com.torrerio.sps.core.history.IHistoryWriter;
import com.torrerio.sps.core.history.IWorkflowHistory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 该保存策略在执行每次变更后立即保存 工作流History
 */
public class SaveAfterChange implements IHistorySaveStrategy {
    public static final String STRATEGY_NAME = "SaveAfterChange";
    private final Map<IWorkflowHistory, IHistoryWriter> writers = new ConcurrentHashMap<>();
    /**
     * A single listener instance is kept so that release removes the same object that capture
     * registered. A method reference evaluated again is not guaranteed to be that object.
     */
    private final HistoryEntryAddedListener entryAddedListener = this::onEntryAdded;
    private IHistoryStorageOption storageOption;

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

    @Override
    public void capture(IWorkflowHistory history) {
        if (null == history) {
            return;
        }
        try {
            // A history captured twice keeps its first writer and listener, so its entries are not
            // written twice.
            if (this.writers.containsKey(history)) {
                return;
            }
            IHistoryWriter writer = storageOption.getWriter(history);
            writers.put(history, writer);
            writer.start();
            history.addHistoryEntryAddedListener(entryAddedListener);
        } catch (Exception e) {
            LoggerUtils.error(SaveAfterChange.class, e);
        }
    }

    @Override
    public void flush() {
        // empty 本策略中不存在缓存，不需要刷新
    }

    @Override
    public void release(IWorkflowHistory history) {
        // 资源释放
        if (!writers.containsKey(history)) {
            return;
        }
        IHistoryWriter writer = writers.get(history);
        history.removeHistoryEntryAddedListener(entryAddedListener);
        writer.close();
        writers.remove(history);
    }


    @Override
    public void setHistoryStorage(IHistoryStorageOption storageOption) {
        this.storageOption = storageOption;
    }

    private void onEntryAdded(HistoryEntryAddedEvent event) {
        IWorkflowHistory history = event.getHistory();
        if (writers.containsKey(history)) {
            IHistoryWriter writer = writers.get(history);
            writer.submit(event.getAddedEntry());
        }
    }
}
