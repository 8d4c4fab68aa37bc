/*
 * Supplies the Redis writer for a history, keyed by that history's id, and a new page reader on
 * the default Redis connection on each getReader call.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.IHistoryPageReader;
import com.torrerio.sps.core.history.IHistoryStorageOption;
import com.torrerio.sps.core.history.IWorkflowHistory;

/**
 * @description: 历史记录工作流存储方式，使用Redis作为存储器
 */
public class HistoryRedisStorageOption implements IHistoryStorageOption {

    @Override
    public HistoryRedisWriter getWriter(IWorkflowHistory workflowHistory) {
        return new HistoryRedisWriter(workflowHistory.getId());
    }

    @Override
    public IHistoryPageReader getReader() {
        return new HistoryRedisPageReader();
    }
}
