/*
 * Holds one free-form string as history content, written out unchanged and replaced wholesale by
 * whatever text is read back.
 */
package com.torrerio.sps.core.history.impl;

import com.torrerio.sps.core.history.AbstractHistoryContent;

/**
 * 默认的内容
 */
public class DefaultHistoryContent extends AbstractHistoryContent {

    /**
     * 内容字符串
     */
    private String content;

    /**
     * 构造函数
     */
    public DefaultHistoryContent() {
        // Without an argument the content is the text unknown. rather than null.
        this("unknown.");
    }

    /**
     * 构造函数
     */
    public DefaultHistoryContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String internalContentToString() {
        return this.content;
    }

    @Override
    public void readContent(String contentStr) {
        this.setContent(contentStr);
    }
}
