/*
 * Picks a bound by the runtime type of the number: Integer, Double, Long and Short each have their
 * own limit. Double and Long also cap the characters after the decimal point, and any other Number
 * must lie within plus or minus Integer.MAX_VALUE as a double.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.NumberInRange;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NumberInRangeValidatorForNumber
    implements ConstraintValidator<NumberInRange, Number> {

  @Override
  public void initialize(final NumberInRange constraintAnnotation) {
  }

  @Override
  public boolean isValid(Number value,
      final ConstraintValidatorContext constraintValidatorContext) {

    // 为 null 时返回 true
    if (value == null) {
      return true;
    }

    if (value instanceof Integer) {
      // Widening to long keeps Math.abs from overflowing on Integer.MIN_VALUE. The bound rejects
      // both 2147483647 and -2147483647.
      return Math.abs((long) value.intValue()) <= (Integer.MAX_VALUE - 1);
    } else if (value instanceof Double) {// 小数位数
      if (countDecimalPlaces((Double) value) > 20)
        return false;

      return Math.abs(value.doubleValue()) <= 100000000000000000000.0;
    } else if (value instanceof Long) { // 小数位数
      // The long is converted to double first, so 12345678 becomes "1.2345678E7" and counts 9
      // places, while 42 becomes "42.0" and counts 1.
      if (countDecimalPlaces((double) (Long) value) > 16)
        return false;

      return Math.abs(value.longValue()) <= 10000000000000000.0;
    } else if (value instanceof Short) {
      // The short is widened to int, so only -32768, whose absolute value is 32768, fails.
      return Math.abs(value.shortValue()) <= Short.MAX_VALUE;
    } else {
      return Math.abs(value.doubleValue()) <= Integer.MAX_VALUE;
    }

  }

  /**
   * Counts every character after the dot in Double.toString, exponent included: 1.5 gives 1 and
   * 1.0E-5 gives 4.
   */
  private int countDecimalPlaces(final Double number) {
    final String numberStr = Double.toString(number);
    final int dotIndex = numberStr.indexOf(".");
    if (dotIndex == -1) {
      return 0;
    }

    return numberStr.length() - dotIndex - 1;
  }

}
