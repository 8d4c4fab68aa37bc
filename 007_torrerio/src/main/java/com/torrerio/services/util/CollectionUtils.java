package com.torrerio.services.util;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public final class CollectionUtils {
    /**
     * 将{@link Collection}转换为{@link String}数组；集合为{@code null}或空时返回空数组。
     *
     * @param collection 作为被转换的集合。
     * @return {@link String}数组。
     */
    public static String[] toArray(Collection<? extends String> collection) {
        // Both null and empty return the shared constant empty array.
        return !(collection == null || collection.isEmpty())
                ? collection.toArray(new String[collection.size()])
                : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 将多个{@link String}转换为单个集合。
     *
     * @param values 待转换的字符串。
     * @return 字符串集合。
     */
    public static Set<String> toSet(String... values) {
        // Duplicates collapse and the returned set is mutable. A null array argument throws
        // NullPointerException.
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * 将多个{@link String}转换为一个不可修改的集合。
     *
     * @param values 待转换的字符串。
     * @return 不可修改的集合。
     */
    public static Set<String> toUnmodifiableSet(String... values) {
        return Collections.unmodifiableSet(toSet(values));
    }

    /**
     * collection is modified in place and returned. With no values it is returned untouched
     * without being accessed.
     */
    public static <T, C extends Collection<T>> C addAll(C collection, T... values) {
        if (values.length == 0) {
            return collection;
        }

        collection.addAll(Arrays.asList(values));
        return collection;
    }

    /**
     * 返回两个集合的减运算后的结果。
     *
     * @param subFrom 减运算中的被减数。
     * @param toSub   减运算的的减数。
     * @param <T>     集合元素类型。
     * @return 减运算结果集合。
     */
    public static <T> Set<T> subtract(Set<T> subFrom, Set<T> toSub) {
        // subFrom is copied first, so neither argument is modified.
        Set<T> newSet = Sets.newHashSet(subFrom);
        newSet.removeAll(toSub);
        return newSet;
    }

    /**
     * 获取非空的列表。若对象为{@code null}，则返回空列表。
     *
     * @param list 列表对象。
     * @param <T>  列表元素类型。
     * @return 该对象为{@code null}时的空列表或原对象。
     */
    public static <T> List<T> emptyIfNull(List<T> list) {
        // The substitute list is immutable, so adding to it throws UnsupportedOperationException.
        return list == null ? Collections.<T>emptyList() : list;
    }

    private CollectionUtils() {
    }
}
