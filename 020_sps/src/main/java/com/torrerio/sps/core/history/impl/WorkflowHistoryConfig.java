/*
 * Holds the history settings: level, save directory, in-memory cache limit, save strategy name and
 * storage option. DEFAULT uses INFO, log/gp/, a limit of 100, the SaveAfterChange strategy, and
 * file storage built from that same directory and limit. The copy constructor copies another
 * config and, when that config has no storage option, builds file storage from the copied
 * directory and limit.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.IHistoryStorageOption;
import com.torrerio.sps.core.log.Level;

/**
 * @description: 工作流历史记录配置
 *          <br>可配置历史记录保存位置
 *          <br>修改历史记录的级别
 *          <br>配置历史记录最大缓存数量
 */
public class WorkflowHistoryConfig {
    /**
     * 默认历史记录保存路径
     */
    private static final String DEFAULT_SAVE_DIR = "log/gp/";

    /**
     * 内存中缓存的工作流历史记录最大数量
     */
    private int maxMemoryCacheSize = 100;

    /**
     * 历史记录日志输出级别
     */
    private Level level = Level.INFO;
    /**
     * 历史记录保存路径
     */
    private String saveDir;
    /**
     * 历史记录保存策略 {@link SaveAfterChange}, {@link SaveAfterClose}
     */
    private String saveStrategy;
    /**
     * 历史记录存储方式
     */
    private IHistoryStorageOption historyStorage;

    public static final WorkflowHistoryConfig DEFAULT = new WorkflowHistoryConfig();

    static {
        // Sets the same limit and level that the field initialisers already give, then adds the
        // directory, strategy and storage.
        DEFAULT.setMaxMemoryCacheSize(100);
        DEFAULT.setLevel(Level.INFO);
        DEFAULT.setSaveDir(DEFAULT_SAVE_DIR);
        DEFAULT.setSaveStrategy(SaveAfterChange.STRATEGY_NAME);
        DEFAULT.setHistoryStorage(new HistoryFileStorageOption(DEFAULT_SAVE_DIR, 100));
    }

    /**
     * Passing null keeps the field defaults: a limit of 100 and INFO, but no save directory,
     * strategy or storage option.
     */
    public WorkflowHistoryConfig() {
        this(null);
    }

    public WorkflowHistoryConfig(WorkflowHistoryConfig existConfig) {
        if (existConfig == null) {
            return;
        }
        level = existConfig.getLevel();
        saveDir = existConfig.getSaveDir();
        maxMemoryCacheSize = existConfig.getMaxMemoryCacheSize();
        saveStrategy = existConfig.getSaveStrategy();
        if (null == existConfig.getHistoryStorage()) {
            historyStorage = new HistoryFileStorageOption(saveDir, maxMemoryCacheSize);
        } else {
            // The storage object is shared with the source config rather than duplicated, so
            // changes made through either config are seen by both.
            historyStorage = existConfig.getHistoryStorage();
        }
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public int getMaxMemoryCacheSize() {
        return maxMemoryCacheSize;
    }

    public void setMaxMemoryCacheSize(int maxMemoryCacheSize) {
        this.maxMemoryCacheSize = maxMemoryCacheSize;
    }

    public String getSaveStrategy() {
        return saveStrategy;
    }

    public void setSaveStrategy(String saveStrategy) {
        this.saveStrategy = saveStrategy;
    }

    public IHistoryStorageOption getHistoryStorage() {
        return historyStorage;
    }

    public void setHistoryStorage(IHistoryStorageOption historyStorage) {
        this.historyStorage = historyStorage;
    }
}
