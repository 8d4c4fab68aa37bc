/*
 * Narrows IEnumDescription to Java enums: the super class is fixed to Enum, and by default no
 * custom order is given, so declaration order is kept.
 */
package com.torrerio.iobjects.common.utils;

import java.util.Map;

/**
 * Java 枚举类型的描述接口，用于处理枚举的 title，排序等
 */
public interface JavaEnumDescription<T extends Enum<T>> extends IEnumDescription<T> {
    @Override
    Class<T> getEnumType();

    @Override
    default Class<?> getEnumSuperClass() {
        return Enum.class;
    }

    @Override
    Map<T, String> getTitles();

    @Override
    default T[] getSortedItems() {
        return null;
    }
}
