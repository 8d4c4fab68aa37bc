/*
 * Units of time, each with its length in milliseconds and a display symbol, declared smallest
 * first; Time.toString relies on this order.
 */
package com.torrerio.sps.core.utils;

/**
 * 时间单位，附带每单位的毫秒数
 */
public enum TimeType {
    MILLISECOND(1L, "ms"),
    SECOND(1000L, "s"),
    MINUTE(60 * 1000L, "min"),
    HOUR(60 * 60 * 1000L, "h"),
    DAY(24 * 60 * 60 * 1000L, "d");

    private final long millis;
    private final String symbol;

    TimeType(long millis, String symbol) {
        this.millis = millis;
        this.symbol = symbol;
    }

    public long getMillis() {
        return millis;
    }

    public String getSymbol() {
        return symbol;
    }
}
