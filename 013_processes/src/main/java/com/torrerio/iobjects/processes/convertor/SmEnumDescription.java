package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.common.utils.IEnumDescription;

import java.util.Map;

/**
 * 枚举常量的解析接口。需要具体化枚举常量的国际化标题。
 */
public interface SmEnumDescription<T extends com.torrerio.data.Enum> extends IEnumDescription<T> {

    @Override
    Class<T> getEnumType();

    @Override
    default Class<?> getEnumSuperClass(){
        // Every implementer shares com.torrerio.data.Enum as the super class. They only need to
        // supply getEnumType and getTitles.
        return com.torrerio.data.Enum.class;
    }

    /**
     * 获取枚举常量国际化的具体内容，理想情况下需要该集合需要包含所有的枚举常量项。
     */
    Map<T, String> getTitles();

    /**
     * 获取枚举代表的所有常量项的顺序，此处默认返回 null。
     */
    @Override
    default T[] getSortedItems() {
        return null;
    }
}
