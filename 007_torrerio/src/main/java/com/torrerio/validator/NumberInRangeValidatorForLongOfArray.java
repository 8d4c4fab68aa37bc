/*
 * Checks each long of an array with NumberInRangeValidatorForNumber, starting at the last index,
 * and autoboxing sends each value down the Long branch. The first rejected value ends the loop
 * with false, and null or empty arrays pass.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.NumberInRange;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NumberInRangeValidatorForLongOfArray
    implements ConstraintValidator<NumberInRange, long[]> {

  private NumberInRangeValidatorForNumber numberValidator;

  @Override
  public void initialize(final NumberInRange constraintAnnotation) {
    // The delegate is only created here, so initialize must run before isValid or the field is
    // still null.
    numberValidator = new NumberInRangeValidatorForNumber();
  }

  @Override
  public boolean isValid(final long[] inputArr,
      final ConstraintValidatorContext constraintValidatorContext) {
    if (inputArr == null)
      return true;

    boolean returnValue = true;
    for (int i = inputArr.length - 1; i >= 0 && returnValue; --i) {
      if (!numberValidator.isValid(inputArr[i], constraintValidatorContext)) {
        returnValue = false;
        break;
      }
    }

    return returnValue;
  }

}
