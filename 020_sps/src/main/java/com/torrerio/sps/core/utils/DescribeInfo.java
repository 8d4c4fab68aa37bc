package com.torrerio.sps.core.utils;

import java.util.List;

/**
 * 描述信息描述
 *
 */
public interface DescribeInfo {

    /**
     * 获取 name
     *
     * @return name
     */
    String getName();

    /**
     * 设置 name
     *
     * @param name
     */
    void setName(String name);

    /**
     * 获取标题
     *
     * @return
     */
    String getTitle();

    /**
     * 设置标题
     *
     * @param title
     */
    void setTitle(String title);


    /**
     * 获取描述
     *
     * @return description 数据描述
     */
    String getDescription();

    /**
     * 设置描述
     *
     * @param description
     */
    void setDescription(String description);

    /**
     * 是否是集合类型
     *
     * @return 是否是集合类型
     */
    boolean isCollection();

    /**
     * 设置值类型
     *
     * @param valueType
     */
    void setValueType(Class<?> valueType);

    /**
     * 获取值类型
     *
     * @return
     */
    Class<?> getValueType();

    /**
     * 获取支持的值列表
     *
     * @return 支持值的列表
     */
    List<DescribeSupportValue> getSupportValues();

}
