/*
 * Parses text to double and rounds to int; stringToValue checks isDouble first, so unparsable text
 * yields 0 instead of an exception.
 */
package com.torrerio.sps.core.utils;

/**
 * 双精度数值工具类
 */
public class DoubleUtils {

    private DoubleUtils() {
    }

    /**
     * 文本能否解析为 double
     */
    public static boolean isDouble(String value) {
        // Text is trimmed, so " 1.5 " parses.
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 文本转换为 double，无法解析时为 0
     */
    public static double stringToValue(String value) {
        return isDouble(value) ? Double.parseDouble(value.trim()) : 0;
    }

    /**
     * 四舍五入取整
     */
    public static int intValue(double value) {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(value);
    }
}
