/*
 * Number formatter whose NumberFormat format overrides append Java's plain toString form of the
 * number. formatDouble and formatLong with isDigital true instead delegate to a locale
 * NumberFormat limited to eight fraction digits, and parse always uses that delegate. The delegate
 * is a static field that every constructor call replaces, so all instances share the one created
 * last.
 */
package com.torrerio.sps.core.utils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * 数字转换为字符串
 */
class NumberFormatter extends NumberFormat{

    /**
     * 最大小数位
     */
    private static int maxFractionDigits = 8;
    
    private static NumberFormat numberFormat;
    private static NumberFormatter instance;
    
    public NumberFormatter() {
	numberFormat = NumberFormat.getInstance();
	numberFormat.setMaximumFractionDigits(maxFractionDigits);
	numberFormat.setMinimumIntegerDigits(1);
    }
    
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
	// Appends text such as "1.0E7" for 10000000.0 rather than grouped digits.
	return formatDouble(number, toAppendTo, pos, false);
    }
    
    /**
     * 格式化double
     * @param d 格式化double
     * @param buffer 存储结果的StringBuffer
     * @param position 识别格式化字符串中的字段
     * @param isDigital  是否格式数字转换为字符串
     * @return 存储结果的StringBuffer
     */
    public StringBuffer formatDouble(double d, StringBuffer buffer, FieldPosition position,boolean isDigital){
	if(isDigital){
	    // With isDigital true, 0.123456789 rounds to 0.12345679, and digit grouping follows the
	    // default locale.
	    return numberFormat.format(d, buffer, position);
	}else{
	    buffer.append(d);
	    return buffer;
	}
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
	return formatLong(number, toAppendTo, pos, false);
    }
    
    /**
     * 格式化long
     * @param l 格式化long
     * @param buffer 存储结果的StringBuffer
     * @param position 识别格式化字符串中的字段
     * @param isDigital 是否设置数字为字符串
     * @return 存储结果的StringBuffer
     */
    public StringBuffer formatLong(long l, StringBuffer buffer, FieldPosition position,boolean isDigital){
	if(isDigital){
	    return numberFormat.format(l, buffer, position);
	}else{
	    buffer.append(l);
	    return buffer;
	}
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
	return numberFormat.parse(source, parsePosition);
    }
    
    /**
     * Creates the shared instance on the first call, without locking.
     */
    public static NumberFormatter getFormatterInstance(){
	if(instance == null){
	    instance = new NumberFormatter();
	}
        return instance;
    }
}
