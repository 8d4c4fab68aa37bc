/*
 * Carries one plain string of appended text under the appender tag, written out and read back
 * unchanged.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.AbstractHistoryContent;

/**
 * 附加条目
 */
public class GPAppenderContent extends AbstractHistoryContent {
    /**
     * tag
     */
    public static final String TAG = "appender";


    /**
     * 内容字符串
     */
    private String content;

    /**
     * 构造函数
     */
    public GPAppenderContent() {
    }

    /**
     * 构造函数
     *
     * @param content 内容字符串
     */
    public GPAppenderContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns null when no content came from the constructor, the setter or readContent.
     */
    @Override
    public String internalContentToString() {
        return this.content;
    }

    @Override
    public void readContent(String contentStr) {
        this.setContent(contentStr);
    }
}
