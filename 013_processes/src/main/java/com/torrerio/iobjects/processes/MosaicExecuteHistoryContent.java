/*
 * Holds the history record of one mosaic node run as a single string, which is stored and returned
 * unchanged under the fixed tag "mosaic".
 */
package com.torrerio.iobjects.processes;

import com.torrerio.sps.core.history.IExtensionHistoryContent;

/**
 * Mosaic 节点执行的历史记录
 */
public class MosaicExecuteHistoryContent implements IExtensionHistoryContent {
    
    private static final String mosaicTag = "mosaic";
    
    private String content;

    public MosaicExecuteHistoryContent() {}
    
    public MosaicExecuteHistoryContent(String content) {
        this.content = content;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getTag() {
        return mosaicTag;
    }

    @Override
    public String contentToString() {
        return content;
    }

    /**
     * readContent and setContent both overwrite content, and contentToString returns it as is, so
     * a string round-trips exactly and null stays null.
     */
    @Override
    public void readContent(String content) {
        this.content = content;
    }

}
