/*
 * Stateless string helpers, most of which accept null without throwing.
 */
package com.torrerio.iobjects.common.utils;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * 字符串工具。
 */
public class StringUtils {
    /**
     * Covers the basic CJK unified ideograph range U+4E00 to U+9FA5; because find() is used, one
     * such character anywhere in the string is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * An optional sign followed by digits only, matched against the whole trimmed string: " +12 "
     * is numeric, while "1.5" and "" are not.
     */
    private static final Pattern NUMERIC = Pattern.compile("[-+]?\\d+");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * 对象为 null 或其 toString() 为空串时返回 true。
     */
    public static boolean isNullOrEmptyString(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean stringEquals(String a, String b) {
        return stringEquals(a, b, false);
    }

    public static boolean stringEquals(String a, String b, boolean ignoreCase) {
        // Two nulls compare equal; a single null compares unequal.
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static String getOrDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static boolean isContainChinese(String value) {
        return value != null && CHINESE.matcher(value).find();
    }

    public static boolean isNumeric(String value) {
        return value != null && NUMERIC.matcher(value.trim()).matches();
    }

    /**
     * 返回不被占用的名称：name 未被占用时返回 name，否则依次尝试 name_1、name_2 ...
     */
    public static String getAvailableName(String name, Predicate<String> isUsed) {
        String result = name;
        // Suffixes always extend the original name: with "a" and "a_1" taken, the result is "a_2",
        // never "a_1_1".
        for (int i = 1; isUsed.test(result); i++) {
            result = name + "_" + i;
        }
        return result;
    }
}
