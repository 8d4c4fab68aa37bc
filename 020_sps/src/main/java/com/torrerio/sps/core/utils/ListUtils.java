/*
 * Appends array elements to a list in array order, optionally skipping ones already present; a
 * null list or array makes either method do nothing.
 */
package com.torrerio.sps.core.utils;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils {

    private ListUtils() {
    }

    /**
     * 将数组中的元素按顺序追加到列表中
     */
    public static <T> void addArray(List<T> list, T[] array) {
        if (list == null || array == null) {
            return;
        }
        for (T item : array) {
            list.add(item);
        }
    }

    /**
     * 将数组中列表尚未包含的元素按顺序追加到列表中
     */
    public static <T> void addArrayIfNotContain(List<T> list, T[] array) {
        if (list == null || array == null) {
            return;
        }
        for (T item : array) {
            // contains uses equals and checks the items added so far, so adding [a, a, b] to an
            // empty list gives [a, b].
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }
}
