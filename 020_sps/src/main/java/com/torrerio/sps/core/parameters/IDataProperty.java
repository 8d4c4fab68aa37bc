/*
 * Extra rules attached to a data definition: metadata loaded from an IMetaObject, value
 * validation, preprocessing via preHandle and a description.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.utils.DescribeInfo;

import java.util.Objects;

public interface IDataProperty {
    /**
     * 说明
     */
    String description();
    void setDescription(String desc);

    DescribeInfo[] getSupportedProperties();

    void loadMeta(IMetaObject meta);

    IMetaObject getMeta();

    /**
     * 属性校验
     * @param value
     * @return
     */
    boolean validateValue(Object value);

    /**
     * 是否必填
     * @param value
     * @return
     */
    default boolean validatePresence(Object value) {
        return true;
    }

    /**
     * 对数据进行预处理
     *
     * @param value
     * @return
     */
    Object preHandle(Object value);

    default boolean equals(Object value1, Object value2) {
        return Objects.equals(value1, value2);
    }

    /**
     * 检查目标属性集合和自身属性判定是有交集
     *
     * @param target
     * @return
     */
    default boolean isIntersectTo(IDataProperty target) {
        // Returns true by default, so a property that does not override it never blocks the
        // compatibility check in IDataDefinition.isAcceptable.
        return true;
    }
}
