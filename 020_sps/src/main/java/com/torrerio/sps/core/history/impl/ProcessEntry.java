/*
 * Marks a process within a history and carries its id, which is written into the header line and
 * restored from the additional message.
 */
package com.torrerio.sps.core.history.impl;

import cn.hutool.core.util.StrUtil;

import com.torrerio.sps.core.history.AbstractHistoryEntry;
import com.torrerio.sps.core.history.IAdditionalHistoryEntry;

/**
 * @description: 流程 Entry
 */
public class ProcessEntry extends AbstractHistoryEntry implements IAdditionalHistoryEntry {
    public static final String ENTRY_TYPE = "Process";
    private String processId;

    /**
     * 获取流程ID
     *
     * @return 流程ID
     */
    public String getId() {
        return processId;
    }

    /**
     * 设置流程ID
     *
     * @param id 流程ID
     */
    public void setId(String id) {
        this.processId = id;
    }


    @Override
    public String getEntryType() {
        return ENTRY_TYPE;
    }

    /**
     * 流程的对应头部信息，格式：{@code 时间 [Process] [流程ID]}
     *
     * @return 流程开始的头部信息
     */
    @Override
    public String getTimeLeadingLine() {
        // Appends the type and id to the inherited time prefix, so a prefix T and the id p1 give T
        // [Process] [p1].
        String timeLeading = super.getTimeLeadingLine();
        return StrUtil.format("{} [{}] [{}]", timeLeading, getEntryType(), getId());
    }

    @Override
    public void loadAdditionalMessage(String additionalMsg) {
        // The whole additional message becomes the id, which is the counterpart of the bracketed
        // id written by getTimeLeadingLine.
        this.processId = additionalMsg;
    }
}
