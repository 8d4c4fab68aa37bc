package com.torrerio.iobjects.common.utils;

import java.util.Map;

/**
 * 枚举描述接口
 *
 * @param <T> 描述的枚举类型
 */
public interface IEnumDescription<T> {
    Class<T> getEnumType();

    Class<?> getEnumSuperClass();

    /**
     * 获取枚举项的名称,或者国际化的名字
     *
     * @return 枚举项所对应的 title
     */
    Map<T, String> getTitles();

    /**
     * 自定义各枚举项的排列顺序.
     *
     * @return 排好序的枚举项, 默认为 null, 表示按照枚举定义的顺序
     */
    default T[] getSortedItems() {
        return null;
    }
}
