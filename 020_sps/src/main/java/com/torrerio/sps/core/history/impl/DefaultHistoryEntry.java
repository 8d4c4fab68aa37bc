/*
 * History entry adding nothing to AbstractHistoryEntry except a constructor that sets the level up
 * front.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.AbstractHistoryEntry;
import com.torrerio.sps.core.log.Level;

/**
 * 默认日志条目
 */
public class DefaultHistoryEntry extends AbstractHistoryEntry {

    /**
     * 构造函数
     */
    public DefaultHistoryEntry() {
    }

    /**
     * 构造函数
     *
     * @param level 等级
     */
    public DefaultHistoryEntry(Level level) {
        this.setLevel(level);
    }
}
