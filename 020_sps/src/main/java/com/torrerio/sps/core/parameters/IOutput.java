/*
 * Contract for a named process output. It covers a data definition, an optional dynamic definition
 * builder, title, description, handle limit, value setting and clearing, output mode and the
 * upstream input binder.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;

public interface IOutput<T> {
    /**
     * output唯一标识name
     * 
     * @return
     */
    String getName();

    /**
     * 写入接口数据定义
     *
     * @return
     */
    IDataDefinition<T> getDataDefinition();


    /**
     * 获取输出参数数据定义生成器（动态参数需要使用）
     * @return
     */
    default DynamicOutputDataDefinitionBuilder getDynamicDataDefinitionBuilder() {
        // Null by default: no builder derives this output's definition from an input.
        return null;
    }

    /**
     * 输出的标题
     * 
     * @return
     */
    String getTitle();
    void setTitle(String title);

    /**
     * 输出的说明
     * 
     * @return
     */
    String getDescription();
    void setDescription(String description);

    /**
     * 该输出参数支持的最大处理个数
     * @return
     */
    int getMaxHandles();
    void setMaxHandles(int maxHandles);

    void setValue(Object value);

    void clearOutput();

    /**
     * 如果output支持多对多所设置的输入选择方式
     * @return
     */
    default OutputMode getOutputMode() {return null;}
    /**
     * The default setter discards the mode, so getOutputMode stays null unless both are
     * overridden.
     */
    default void setOutputMode(OutputMode mode){}

    /**
     * 绑定的上游节点输入
     * @return
     */
    IInputBinder getInputBinder();
    void setInputBinder(IInputBinder inputBinder);
}
