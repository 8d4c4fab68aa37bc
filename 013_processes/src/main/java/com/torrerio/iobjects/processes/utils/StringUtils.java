/*
 * String helpers for processing tools: a decimal number test, case-insensitive unique names and
 * wildcard name matching.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.sps.core.utils.FileNameUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 处理工具使用的字符串工具。
 */
public class StringUtils {

    /** 十进制数字，可带符号、小数和指数 */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 判断字符串是否为数字（如 "12"、"-3.5"、"1e3"），空串与 null 不是数字。
     */
    public static boolean isNumber(String value) {
        // The value is trimmed before matching: ".5", "5." and " 2E-3 " count as numbers, while
        // "1.2.3", "e3" and "." do not.
        return value != null && NUMBER.matcher(value.trim()).matches();
    }

    /**
     * 返回不在 names 中的名称：name 未被占用时返回 name，否则依次尝试 name_1、name_2 ...（不区分大小写）
     */
    public static String getUniqueName(String name, List<String> names) {
        String result = name;
        // Case is ignored: for "ROAD" with names "road" and "Road_1", the result is "ROAD_2".
        for (int i = 1; containsIgnoreCase(names, result); i++) {
            result = name + "_" + i;
        }
        return result;
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String item : names) {
            // Null entries in the list are skipped instead of matched.
            if (item != null && item.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 名称是否匹配通配符（* 与 ?），不区分大小写，与数据集名称的规则一致。
     */
    public static boolean wildcardMatch(String name, String pattern) {
        return FileNameUtils.wildcardMatch(name, pattern, false);
    }
}
