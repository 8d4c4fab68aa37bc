package com.torrerio.sps.core.workflow;

/**
 * Labels are stored in the underlying model and can be removed either by instance or by id.
 */
public interface IModelLabelSupport {
    /**
     * 底层模型中获取模型标签
     * @return 模型标签集合
     */
    IModelLabel[] getModelLabels();
    /**
     * 底层模型中添加模型标签
     * @param modelLabel 模型标签
     */
    void addModelLabel(IModelLabel modelLabel);
    /**
     * 底层模型中删除模型标签
     * @param modelLabel 模型标签
     */
    void removeModelLabel(IModelLabel modelLabel);
    /**
     * 底层模型中删除模型标签
     * @param id 模型标签id
     */
    void removeModelLabel(String id);
}
