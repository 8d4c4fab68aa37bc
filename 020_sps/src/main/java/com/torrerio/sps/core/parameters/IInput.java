/*
 * Contract for a named process input. It covers title and description, a data definition, a value
 * provider that getValue reads through, a default value, required and enabled flags, a readiness
 * check and a data binding.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.workflow.DataBindingLocalization;

public interface IInput<T> {
    /**
     * input唯一标识name
     * 
     * @return
     */
    String getName();

    /**
     * 输入的标题
     * 
     * @return
     */
    String getTitle();
    void setTitle(String title);

    /**
     * 输入的说明
     * 
     * @return
     */
    String getDescription();
    void setDescription(String description);

    /**
     * 阅读接口获取数据
     */
    IDataDefinition<T> getDataDefinition();

    /**
     * 获取输入值的提供者，同一个提供者可能产生多个值
     *
     * @return
     */
    IValueProvider<T> getValueProvider();
    /**
     * ISingleInput and ICollectionInput read this provider on every getValue call; with none set,
     * the single form falls back to the definition default and the collection form returns null.
     */
    void setValueProvider(IValueProvider<T> provider);

    /**
     * 通过数据定义和值提供者获取真实数据
     *
     * @return
     */
    Object getValue();

    /**
     * 获取默认值
     * @return
     */
    T getDefaultValue();
    void setDefaultValue(T defaultValue);

    /**
     * 该输入是否必输
     */
    boolean isRequired();
    /**
     * In the single and collection subinterfaces, a required input throws NullPointerException
     * when its single value is null or its collection is empty.
     */
    void setRequired(boolean required);

    /**
     * 用于在上游节点没有执行完之前判断数据的准备状态
     *
     * @return
     */
    boolean isDataReady();

    /**
     * 该输入是否可用，不可用的情况往往是实际使用时参数的联动导致的，不需要的输入可以不参与交互
     */
    boolean isEnabled();
    void setEnabled(boolean enabled);

    /**
     * 获取当前的数据绑定
     *
     * @return
     */
    DataBindingLocalization getDataBinding();
    void setDataBinding(DataBindingLocalization dataBinding);
}
