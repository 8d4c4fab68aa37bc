/*
 * Data definition for a collection, made of an item definition, a container class and a capacity;
 * type compatibility is judged on the item type.
 */
package com.torrerio.sps.core.parameters;

import cn.hutool.core.util.ClassUtil;

public interface ICollectionDataDefinition<T> extends IDataDefinition<T> {
    IDataDefinition<T> getItemDefinition();

    Class<?> getCollectionType();

    int capacity();
    void setCapacity(int capacity);

    /**
     * Item definitions that are not single definitions accept types assignable in either
     * direction.
     */
    @Override
    default boolean isAcceptable(Class<?> checkedType) {
        if (getItemDefinition() instanceof ISingleDataDefinition) {
            return getItemDefinition().isAcceptable(checkedType);
        }

        if (ClassUtil.isAssignable(getItemDefinition().getType(), checkedType) || ClassUtil.isAssignable(checkedType, getItemDefinition().getType())) {
            return true;
        }

        return false;
    }
}
