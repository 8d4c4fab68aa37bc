/*
 * Static numeric helpers for tile metadata: a tolerant lookup of a double in an array, and
 * conversion of a list of boxed doubles to a primitive array.
 */
package com.torrerio.services.tilesource;

import java.util.List;

/**
 * 瓦片元数据用到的数值工具。
 */
final class MathUtil {

    /**
     * 两个值的差小于较大值的此比例时视为同一个值，与 {@link MetaData#appendMetaData} 合并级别时所用的精度相同。
     */
    private static final double RELATIVE_PRECISION = 1E-5;

    private MathUtil() {
    }

    /**
     * 在数组中找与给定值相同（相对误差小于 1E-5）的元素，有多个时取最接近的一个。
     *
     * @param values 数组
     * @param value 要找的值
     * @return 元素的索引，找不到时返回 -1
     */
    static int getMatchedIndex(double[] values, double value) {
        int matched = -1;
        if (values == null) {
            return matched;
        }
        double minDelta = Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            double delta = Math.abs(values[i] - value);
            double tolerance = Math.max(Math.abs(values[i]), Math.abs(value)) * RELATIVE_PRECISION;
            // The delta == 0 test is needed because the tolerance is zero when both values are 0.
            // Example: values {10.0, 10.00005}, value 10.00001, tolerance about 1E-4: both
            // elements match, and index 0 wins with delta 1E-5.
            if ((delta == 0 || delta < tolerance) && delta < minDelta) {
                matched = i;
                minDelta = delta;
            }
        }
        return matched;
    }

    /**
     * @param values 列表，不能含 null
     * @return 与列表顺序相同的数组
     */
    static double[] doubleListToArray(List<Double> values) {
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing throws NullPointerException on a null element.
            result[i] = values.get(i);
        }
        return result;
    }
}
