/*
 * Converts between numeric types, parses numeric text and intersects index ranges. tryParse with a
 * target class converts a Number by calling its matching accessor (intValue, doubleValue and so
 * on) through reflection. Before that it checks the value against the target's MAX_VALUE and
 * MIN_VALUE, with the lower bound overridden by minValues where needed. tryParse with text handles
 * a "0x" hex prefix, otherwise parses with a locale-aware NumberFormat, and parseDouble builds on
 * it. Every failure path returns null rather than throwing.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.NumberUtil;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberUtils {
    private static final Logger logger = LoggerFactory.getLogger(NumberUtils.class);
    /**
     * 值类型及其取值函数名
     */
    private static final Map<Class<? extends Number>, String> valueMethodNames = new HashMap<>();
    /**
     * 各最小值记录
     */
    private static final Map<Class<? extends Number>, Number> minValues = new HashMap<>();

    static {

        // Both wrapper and primitive classes map to the same accessor name, so the target may be
        // given either way; for example, Integer.class and int.class both give "intValue".
        valueMethodNames.put(Double.class, "doubleValue");
        valueMethodNames.put(Float.class, "floatValue");
        valueMethodNames.put(Long.class, "longValue");
        valueMethodNames.put(Integer.class, "intValue");
        valueMethodNames.put(Short.class, "shortValue");
        valueMethodNames.put(Byte.class, "byteValue");

        valueMethodNames.put(double.class, "doubleValue");
        valueMethodNames.put(float.class, "floatValue");
        valueMethodNames.put(long.class, "longValue");
        valueMethodNames.put(int.class, "intValue");
        valueMethodNames.put(short.class, "shortValue");
        valueMethodNames.put(byte.class, "byteValue");

        // Double.MIN_VALUE and Float.MIN_VALUE are the smallest positive values, not the most
        // negative, so these two use the negated MAX_VALUE as the lower bound. Other types fall
        // back to their own MIN_VALUE field.
        minValues.put(Double.class, -Double.MAX_VALUE);
        minValues.put(Float.class, -Float.MAX_VALUE);
    }

    private NumberUtils() {
    }

    /**
     * 尝试转换数值，失败返回 null
     * 	@param expectedType 目标类
     * 	@param actualValue 源值
     * 	@return Object
     */
    @SuppressWarnings("unchecked")
    public static Object tryParse(Class<? extends Number> expectedType, Object actualValue) {
        try {
            // A non-Number value, including null, or a null target type gives null.
            if (!(actualValue instanceof Number) || expectedType == null) {
                return null;
            }
            Class<?> sourceClass = actualValue.getClass();
            // An exact class match returns the same object without conversion.
            if (expectedType == sourceClass) {
                return actualValue;
            }
            Number number = (Number) actualValue;
            // BigDecimal is built from the double value, so digits beyond double precision, as in
            // a large Long, are lost.
            if (expectedType == BigDecimal.class) {
                return BigDecimal.valueOf(number.doubleValue());
            }
            String methodName = valueMethodNames.get(expectedType);
            // Target types without a mapped accessor, such as BigInteger, give null.
            if (StringUtils.isNullOrEmpty(methodName)) {
                return null;
            }
            Method method = sourceClass.getMethod(methodName);
            // MAX_VALUE and MIN_VALUE are read by reflection from the class that
            // ClassUtils.getWrapperClass returns, and that same class is the key into minValues.
            Class<?> wrapper = ClassUtils.getWrapperClass(expectedType);
            Number max = (Number) wrapper.getField("MAX_VALUE").get(null);
            Number min = minValues.getOrDefault(wrapper, (Number) wrapper.getField("MIN_VALUE").get(null));
            // NumberUtil.sub gives BigDecimal differences, so the test works across types.
            // Converting Long 40000 to Short gives 32767 - 40000 < 0, which throws here, and the
            // catch below turns the exception into null.
            if (NumberUtil.sub(max, number).compareTo(BigDecimal.ZERO) < 0
                    || NumberUtil.sub(min, number).compareTo(BigDecimal.ZERO) > 0) {
                throw new IllegalArgumentException(
                        actualValue + " is out of range: [" + min + "," + max + "]");
            }

            // The accessor follows Java narrowing, so Double 3.7 to Integer gives 3, truncated
            // toward zero.
            return method.invoke(actualValue);
        } catch (Throwable e) {
            // Range errors and reflection failures alike are logged and mapped to null.
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取两区间的公共区间
     * 	@param index1 int
     * 	@param length1 int
     * 	@param index2 int
     * 	@param length2 int
     * 	@return Tuple2<Integer, Integer>
     */
    public static Tuple2<Integer, Integer> intersect(int index1, int length1, int index2, int length2) {
        // A negative start or a non-positive length on either side gives null.
        if (length1 <= 0 || length2 <= 0 || index1 < 0 || index2 < 0) {
            return null;
        }
        // Both ranges are inclusive. For example, (2,5) covers 2..6 and (4,10) covers 4..13, so
        // x=4, r=6 and the result is (4,3).
        int x = Math.max(index1, index2);
        int r = Math.min(index1 + length1 - 1, index2 + length2 - 1);
        // Disjoint ranges such as (0,2) and (5,1) give x=5 > r=1 and null.
        if (x > r) {
            return null;
        }
        return new Tuple2<>(x, r - x + 1);
    }

    /**
     * <p>
     * 转换为double类型
     */
    public static double parseDouble(String text, double defaultValue) {
        // Parsing uses Locale.CHINA; unparsable or empty text yields the default.
        Number number = tryParse(text);
        return number == null ? defaultValue : number.doubleValue();
    }

    /**
     * 默认以中国地区转换
     * 	@param text 源 String
     * 	@return Number
     */
    public static Number tryParse(String text) {
        return tryParse(text, Locale.CHINA);
    }

    /**
     * 	@param text 源 String
     * 	@param locale 地区, 以该地区转换
     * 	@return Number
     */
    public static Number tryParse(String text, Locale locale) {
        // Null or empty text gives null.
        if (StringUtils.isNullOrEmpty(text)) {
            return null;
        }
        // A "0x" prefix is parsed as a hex long, for example "0x1F" gives 31. Malformed hex
        // gives null.
        if (text.trim().startsWith("0x")) {
            try {
                // Only a lowercase "0x" is recognised, after trimming; "0X1F" falls through to the
                // locale parser.
                return Long.parseLong(text.trim().substring(2), 16);
            } catch (NumberFormatException ignore) {
                return null;
            }
        }
        try {
            // A null locale falls back to Locale.CHINA.
            NumberFormat format = NumberFormat.getInstance(Optional.ofNullable(locale).orElse(Locale.CHINA));
            // With BigDecimal parsing on, "1,234.5" under Locale.CHINA gives BigDecimal 1234.5
            // instead of a Long or Double.
            if (format instanceof DecimalFormat) {
                // 设置解析时为 BigDecimal
                ((DecimalFormat) format).setParseBigDecimal(true);
            }
            // parse reads only the leading number and ignores the rest, so "12abc" gives 12 and
            // "0X1F" gives 0. Text with no leading number throws ParseException, which becomes
            // null.
            return format.parse(text);
        } catch (Exception ignore) {
            return null;
        }
    }
}
