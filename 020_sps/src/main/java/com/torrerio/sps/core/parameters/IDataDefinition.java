/*
 * Describes a parameter's Java type, default value, validation and attached data property, and
 * decides whether another definition is compatible.
 */
package com.torrerio.sps.core.parameters;

/**
 * 作为输入的数据，绑定了外部输入方式和真实值的提供者
 */
public interface IDataDefinition<T> {
    /**
     * 数据定义类型
     * 
     * @return
     */
    Class<T> getType();

    /**
     * 校验
     *
     * @return
     */
    default boolean validateValue(T value) {
        return true;
    }

    default T defaultValue() {
        return null;
    }

    void setDefaultValue(T defaultValue);

    void setDataProperty(IDataProperty dataProperty);

    IDataProperty getDataProperty();

    /**
     * 判断类型是否兼容checkedType
     * 
     * @param checkedType
     * @return
     */
    boolean isAcceptable(Class<?> checkedType);

    /**
     * Compatibility is tried in both directions. Either this side accepts the other's type with
     * its property intersecting the other's, or the other side accepts this type with the reverse
     * intersection. A null property on the side being asked counts as intersecting, and a null
     * argument is never acceptable.
     */
    default boolean isAcceptable(IDataDefinition checkedDataDefinition) {
        if (checkedDataDefinition == null) {
            return false;
        }

        boolean isAcceptable = false;
        IDataProperty selfProperty = getDataProperty();
        IDataProperty value2Property = checkedDataDefinition.getDataProperty();
        // 允许上级节点输出兼容子类，同时要求属性有交集
        isAcceptable = isAcceptable(checkedDataDefinition.getType()) && (selfProperty == null
                || selfProperty.isIntersectTo(value2Property));
        if (!isAcceptable) {
            // 检查子类输出是否兼容上级节点输入
            isAcceptable = checkedDataDefinition.isAcceptable(getType())
                    && (value2Property == null || value2Property.isIntersectTo(selfProperty));
        }

        return isAcceptable;
    }
}
