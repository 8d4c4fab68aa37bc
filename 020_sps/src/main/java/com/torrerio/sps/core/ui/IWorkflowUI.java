package com.torrerio.sps.core.ui;

/**
 * The Interface IWorkflowUI.
 * 工作流 UI 接口，这里定义工作流节点，关联， 分组，自定义用户信息，模型标签等集合数据.
 */
public interface IWorkflowUI {

    /**
     * 获取当前工作流对象的前端元素定义额外信息.
     *
     * @return the item uis
     */
    IItemUI[] getItems();

    /**
     * 获取当前工作流对象的关联对象集合.
     *
     * @return the relation uis
     */
    IRelationUI[] getRelations();

    /**
     * 获取工作流分组集合.
     *
     * @return the group uis
     */
    IGroupUI[] getGroups();

    /**
     * 获取自定义结构集合.
     *
     * @return the custom UIs
     */
    ICustomUI[] getCustomUIs();

    /**
     * 获取标签 UI 集合.
     *
     * @return the model label uis
     */
    IModelLabelUI[] getModelLabels();

    /**
     * Adds the item.
     *
     * @param item the item
     */
    void addItem(IItemUI item);

    /**
     * Adds the relation.
     *
     * @param relation the relation
     */
    void addRelation(IRelationUI relation);

    /**
     * Adds the group.
     *
     * @param group the group
     */
    void addGroup(IGroupUI group);

    /**
     * Adds the custom UI.
     *
     * @param customUI the custom UI
     */
    void addCustomUI(ICustomUI customUI);

    /**
     * Adds the model label.
     *
     * @param modelLabel the model label
     */
    void addModelLabel(IModelLabelUI modelLabel);
}
