package com.torrerio.sps.core;

import java.util.Map;

/**
 * IPropertyDescriptionSupport
 *
 * @param <T> 属性描述类型
 */
public interface IPropertyDescriptionSupport<T extends IPropertyDescription> {
    /**
     * 获取属性描述
     *
     * @return 返回属性描述
     */
    T[] getPropertyDescriptions();

    /**
     * 根据属性key获取
     *
     * @param propertyKey 属性标记，唯一
     * @return 属性描述
     */
    T getPropertyDescription(String propertyKey);

    /**
     * 获取属性值集合
     *
     * @return 属性集合
     */
    Map<String, Object> getPropertyValues();

    /**
     * 设置属性值，未找到属性描述则忽略
     *
     * @param propertyKey  key
     * @param propertyValue value
     */
    void setProperty(String propertyKey, Object propertyValue);


    /**
     * 根据key获取属性值
     *
     * @param propertyKey 属性key
     * @return 属性值
     */
    Object getProperty(String propertyKey);

    /**
     * 获取属性值，为空时返回默认值
     *
     * @param propertyKey 属性key
     * @param defaultValue 默认值
     * @return 属性值或默认值
     */
    default Object getOrDefault(String propertyKey, Object defaultValue) {
        // A stored null counts as absent. The implementation here never stores null, so the
        // default is returned only for keys that were never set.
        Object value = getProperty(propertyKey);
        return value == null ? defaultValue : value;
    }

    /**
     * 清空属性值
     */
    void clear();
}
