package com.torrerio.sps.core;

/**
 * getKey identifies the property in lookups. An array type makes setProperty append single values.
 */
public interface IPropertyDescription {
    /**
     * 唯一
     *
     * @return key
     */
    String getKey();

    /**
     * 标题 简短描述属性
     *
     * @return title
     */
    String getTitle();

    /**
     * 描述
     *
     * @return description
     */
    String getDescription();

    /**
     * 期望类型
     *
     * @return property type
     */
    Class getPropertyType();
}
