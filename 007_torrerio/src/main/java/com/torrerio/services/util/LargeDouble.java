/*
 * Does arithmetic on doubles through BigDecimal values built from each double's shortest decimal
 * string, so add(0.1, 0.2) gives 0.3.
 */
package com.torrerio.services.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 以十进制计算的 double 四则运算，避免二进制浮点的舍入误差（如 0.3 - 0.1 得 0.2）。
 */
public final class LargeDouble {

    private LargeDouble() {
    }

    /**
     * A NaN or infinite argument makes BigDecimal.valueOf throw NumberFormatException.
     */
    public static double add(double one, double another) {
        return BigDecimal.valueOf(one).add(BigDecimal.valueOf(another)).doubleValue();
    }

    public static double sub(double one, double another) {
        return BigDecimal.valueOf(one).subtract(BigDecimal.valueOf(another)).doubleValue();
    }

    public static double multi(double one, double another) {
        return BigDecimal.valueOf(one).multiply(BigDecimal.valueOf(another)).doubleValue();
    }

    /**
     * @throws ArithmeticException 除数为 0 时。
     */
    public static double divide(double one, double another) {
        // DECIMAL64 rounds to 16 digits, so a quotient such as 1/3 is rounded instead of throwing.
        return BigDecimal.valueOf(one).divide(BigDecimal.valueOf(another), MathContext.DECIMAL64).doubleValue();
    }
}
