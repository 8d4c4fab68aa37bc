package com.torrerio.sps.core.parameters;

/**
 * Adds value formatting to a data property; format returns the formatted value.
 */
public interface IDataPropertyFormatable extends IDataProperty {

    /**
     * 数据属性的值格式化
     *
     * @param value 初始数据
     * @return 格式化后的数据
     */
    Object format(Object value);
}
