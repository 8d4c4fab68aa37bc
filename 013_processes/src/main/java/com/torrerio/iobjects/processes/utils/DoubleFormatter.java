/*
 * Formats numbers with at most eight fraction digits, at least one integer digit and no grouping
 * by handing each format and parse call to one static NumberFormat for the default locale;
 * getNumberFormat lazily creates a shared instance.
 */
package com.torrerio.iobjects.processes.utils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class DoubleFormatter extends NumberFormat {
    /**
     * 输出结果最多的小数位数
     */
    private static int MAX_FRACTION_DIGITS = 8;
    private static java.text.NumberFormat numberFormat;

    private static DoubleFormatter instance;

    /**
     * Each construction replaces the static delegate used by all instances; with these settings
     * 0.123456789 formats as 0.12345679 and 0.5 as 0.5.
     */
    public DoubleFormatter() {
        numberFormat = java.text.NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(MAX_FRACTION_DIGITS);
        numberFormat.setMinimumIntegerDigits(1);
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        return numberFormat.parse(source, parsePosition);
    }

    public static DoubleFormatter getNumberFormat() {
        if (instance == null) {
            instance = new DoubleFormatter();
        }
        return instance;
    }
}
