package com.torrerio.sps.core.workflow;

/**
 * A text label attached to a workflow item through getBindingItemId, with its own unique id.
 */
public interface IModelLabel {
    /**
     * 唯一标识
     * @return 一个唯一的id值
     */
    String getId();
    /**
     * 绑定的项id
     * @return 绑定的项id
     */
    String getBindingItemId();
    /**
     * 标签文本
     * @return 标签文本
     */
    String getText();
    /**
     * 设置标签文本
     */
    void setText(String text);
}
