/*
 * Formats dates as "yyyy-MM-dd HH:mm:ss" strings, either the current time or a millisecond
 * timestamp, using the default time zone.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateUtils {

    public static final String DEFAULT_DATE_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {

    }

    /**
     * 获取一个当前的时间字符串
     *
     * @return
     */
    public static String getFormattedCurrentDate() {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads.
        return new SimpleDateFormat(DEFAULT_DATE_FORMATTER).format(new Date());
    }

    /**
     * 将以毫秒为单位的时间戳转换为自定义格式的字符串
     *
     * @param timestamp 时间戳（以毫秒为单位）
     * @return 自定义格式的字符串
     */
    public static String formatDate(long timestamp) {
        // Negative timestamps give "", while 0 still formats the epoch instant.
        if (timestamp < 0) {
            return "";
        }
        return DateUtil.format(new Date(timestamp), DEFAULT_DATE_FORMATTER);
    }
}
