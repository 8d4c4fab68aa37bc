/*
 * Fulfils the save strategy contract with no behaviour of its own. capture, flush, release and
 * setHistoryStorage all do nothing, so it holds no writers and ignores any storage option it is
 * given, and only its name is supplied.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.IHistorySaveStrategy;
import com.torrerio.sps.core.history.IHistoryStorageOption;
import com.torrerio.sps.core.history.IWorkflowHistory;

/**
 * @description: 该保存策略在关闭 工作流History 时保存内容
 */
public class SaveAfterClose implements IHistorySaveStrategy {
    public static final String STRATEGY_NAME = "SaveAfterClose";

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

    @Override
    public void capture(IWorkflowHistory history) {
        // empty 本策略在结束的时保存历史记录
    }

    @Override
    public void flush() {
        // empty 本策略下不需要刷新缓存
    }

    @Override
    public void release(IWorkflowHistory history) {
        // empty 不需要释放资源
    }

    @Override
    public void setHistoryStorage(IHistoryStorageOption storageOption) {
        // empty 本策略不使用存储方式
    }
}
