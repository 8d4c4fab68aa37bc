/*
 * Holds a global on/off flag and a list of strings that filterSQL deletes from SQL text, ignoring
 * case. Both are static volatile fields shared by all threads, and a setter replaces the whole
 * array at once.
 */
package com.torrerio.services.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询语句的字符过滤：启用后，从 SQL 文本中去掉配置的过滤字符串（不区分大小写）。
 * 过滤字符串的配置以英文逗号分隔。
 */
public final class SQLStrFilterUtils {

    private static volatile boolean queryFilterEnabled = false;

    private static volatile String[] queryFilterStrings = new String[0];

    private SQLStrFilterUtils() {
    }

    public static void setQueryFilterEnabled(boolean enabled) {
        queryFilterEnabled = enabled;
    }

    public static void setQueryFilterString(String filterString) {
        if (StringUtils.isBlank(filterString)) {
            queryFilterStrings = new String[0];
        } else {
            // Commons split drops empty tokens and stripAll trims each one, so " union , , -- "
            // gives the two entries union and --.
            queryFilterStrings = StringUtils.stripAll(StringUtils.split(filterString, ','));
        }
    }

    /**
     * 过滤已启用时去掉 SQL 中配置的过滤字符串，否则原样返回。
     */
    public static String filterSQL(String sql) {
        if (!queryFilterEnabled) {
            return sql;
        }
        return filterString(sql, queryFilterStrings);
    }

    /**
     * 从 inputSrcStr 中去掉 filterStrs 中的每个字符串（不区分大小写）。
     */
    public static String filterString(String inputSrcStr, String[] filterStrs) {
        if (inputSrcStr == null || filterStrs == null) {
            return inputSrcStr;
        }
        String result = inputSrcStr;
        // Filters run in array order, each on the output of the previous one; null and empty
        // entries are skipped.
        for (String filterStr : filterStrs) {
            if (StringUtils.isNotEmpty(filterStr)) {
                result = StringUtils.replaceIgnoreCase(result, filterStr, "");
            }
        }
        return result;
    }
}
