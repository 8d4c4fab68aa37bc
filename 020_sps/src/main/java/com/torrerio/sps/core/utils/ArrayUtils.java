package com.torrerio.sps.core.utils;

import cn.hutool.core.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;

/**
 * 数组工具类
 *
 */

public class ArrayUtils {

    /**
     * 数组工具类.
     */
    private ArrayUtils() {
    }

    /**
     * Integer[] 类型的数组转成 int[] 类型数组.
     *
     * @param integers the integers
     * @return the int [ ]
     */
    public static int[] convertToInt(Integer[] integers) {
        if (integers == null) {
            return null;
        }
        int[] intArray = new int[integers.length];
        for (int i = 0; i < integers.length; i++) {
            // A null element throws NullPointerException when unboxed.
            intArray[i] = integers[i];
        }
        return intArray;
    }

    /**
     * int[] 类型的数组转成 Integer[] 类型的数组.
     *
     * @param ints the ints
     * @return the integer [ ]
     */
    public static Integer[] convertToInteger(int[] ints) {
        if (ints == null) {
            return null;
        }

        Integer[] results = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            // Null input gives null and empty input gives an empty array.
            results[i] = new Integer(ints[i]);
        }
        return results;
    }

    /**
     * 判断数组中是否包含某元素
     *
     * @param <T>   数组元素类型
     * @param array 指定数组
     * @param item  查询元素
     * @return true ，表示找到相应额元素，否则，返回 false
     */
    public static <T> boolean isArrayContains(T[] array, T item) {
        if (array == null) {
            return false;
        }
        boolean contain = false;
        for (Object object : array) {
            // Null elements never match, so searching for a null item always returns false.
            if (object != null && object.equals(item)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * 如果没有指定判等类，则直接使用 equals 的接口
     *
     * @param <T>    the type parameter
     * @param array1 the array 1
     * @param array2 the array 2
     * @return the boolean
     */
    public static <T> boolean equals(T[] array1, T[] array2) {
        return equals(array1, array2, null);
    }

    /**
     * 如果两个数组完全匹配，则返回 true
     *
     * @param <T>       the type parameter
     * @param array1    the array 1
     * @param array2    the array 2
     * @param predicate the predicate
     * @return the boolean
     */
    public static <T> boolean equals(T[] array1, T[] array2, BiPredicate<T, T> predicate) {
        // Null and empty arrays are treated alike: two such arrays are equal, but one alone is not
        // equal to a non-empty array.
        if (ArrayUtil.isEmpty(array1) && ArrayUtil.isEmpty(array2)) {
            return true;
        }
        if (ArrayUtil.isEmpty(array1) || ArrayUtil.isEmpty(array2)) {
            return false;
        }

        if (array1.length != array2.length) {
            return false;
        }
        // A null predicate falls back to Objects.equals, which also treats two nulls as equal.
        final BiPredicate<T, T> localPredicate = Optional.ofNullable(predicate).orElse(Objects::equals);
        // Elements are compared position by position, so the same elements in a different order
        // are not equal.
        for (int i = 0; i < array1.length; i++) {
            if (!localPredicate.test(array1[i], array2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 两个数组中的序列存在一一对应的元素则认为这两个数组相等
     *
     * @param <T>       the type parameter
     * @param <K>       the type parameter
     * @param array1    the array 1
     * @param array2    the array 2
     * @param predicate the predicate
     * @return the boolean
     */
    public static <T, K> boolean matchAll(T[] array1, K[] array2, BiPredicate<T, K> predicate) {
        if (ArrayUtil.isEmpty(array1) && ArrayUtil.isEmpty(array2)) {
            return true;
        }
        if (ArrayUtil.isEmpty(array1) || ArrayUtil.isEmpty(array2)) {
            return false;
        }

        if (array1.length != array2.length) {
            return false;
        }
        // The elements are copied into new lists so that matched entries can be removed without
        // touching the caller's arrays.
        List<T> localList1 = new ArrayList<>();
        ListUtils.addArray(localList1, array1);

        List<K> localList2 = new ArrayList<>();
        ListUtils.addArray(localList2, array2);

        // Order does not matter here. Each element of array1 takes the first unused element of
        // array2 that the predicate accepts, with no backtracking.
        for (int i = 0; i < localList1.size(); i++) {
            T t = localList1.get(i);

            boolean matched = false;
            for (K k : localList2) {
                // The predicate must be non-null once both arrays are non-empty; unlike equals,
                // there is no fallback.
                if (predicate.test(t, k)) {
                    matched = true;
                    // Removing the match keeps it from pairing twice, so duplicates must balance:
                    // [a, a] against [a, b] fails. The break right after removal stops the
                    // for-each from touching the changed list.
                    localList2.remove(k);
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * 类似于 JavaScript 的 every，判断数组2中所有的元素都存在于数组1中，即 array2.every(item => array1.includes(item)).
     *
     * @param <T>       the type parameter
     * @param <K>       the type parameter
     * @param array1    the array 1
     * @param array2    the array 2
     * @param predicate the predicate
     * @return the boolean
     */
    public static <T, K> boolean containsAll(T[] array1, K[] array2, BiPredicate<T, K> predicate) {
        if (ArrayUtil.isEmpty(array1) && ArrayUtil.isEmpty(array2)) {
            return true;
        }
        // A non-empty array2 cannot be contained in an empty array1, while an empty array2 is
        // contained in anything.
        if (ArrayUtil.isEmpty(array1)) {
            return false;
        }
        if (ArrayUtil.isEmpty(array2)) {
            return true;
        }

        // Unlike matchAll, several elements of array2 may match the same element of array1, so [a]
        // contains [a, a].
        for (K k : array2) {

            boolean matched = false;
            for (T t : array1) {
                if (predicate.test(t, k)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }
}
