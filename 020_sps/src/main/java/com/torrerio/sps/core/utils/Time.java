/*
 * Holds an immutable duration made of a count and a TimeType; toMillis multiplies the two, and
 * toString shows the duration in the largest unit its absolute size reaches.
 */
package com.torrerio.sps.core.utils;

/**
 * 一段时长，由数值和单位组成
 */
public class Time {

    private final long value;
    private final TimeType type;

    public Time(long value, TimeType type) {
        this.value = value;
        this.type = type;
    }

    public long getValue() {
        return value;
    }

    public TimeType getType() {
        return type;
    }

    public long toMillis() {
        return value * type.getMillis();
    }

    /**
     * 以能整除或不小于 1 的最大单位输出，例如 1500 毫秒为 "1.5s"，500 毫秒为 "500ms"。
     */
    @Override
    public String toString() {
        long millis = toMillis();
        TimeType[] types = TimeType.values();
        // The units run from largest to smallest, and the loop stops before index 0, so durations
        // under a second fall through to the millisecond form; 90000 ms skips DAY and HOUR and
        // prints "1.5min".
        for (int i = types.length - 1; i > 0; i--) {
            if (Math.abs(millis) >= types[i].getMillis()) {
                return format((double) millis / types[i].getMillis()) + types[i].getSymbol();
            }
        }
        return millis + TimeType.MILLISECOND.getSymbol();
    }

    private static String format(double value) {
        // Locale.ROOT keeps '.' as the decimal separator, and three places give 1234 ms as
        // "1.234s".
        String text = String.format(java.util.Locale.ROOT, "%.3f", value);
        // 去掉小数末尾多余的 0
        text = text.replaceAll("0+$", "");
        // "2.000" is trimmed to "2." and then to "2".
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }
}
