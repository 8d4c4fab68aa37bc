/*
 * Runs the NumberInRange check over a primitive short array, passing each element to a
 * NumberInRangeValidatorForNumber that initialize must create before isValid can use it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.NumberInRange;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NumberInRangeValidatorForShortOfArray implements ConstraintValidator<NumberInRange, short[]> {
    private NumberInRangeValidatorForNumber numberValidator;

    @Override
    public void initialize(NumberInRange constraintAnnotation) {
        numberValidator = new NumberInRangeValidatorForNumber();
    }

    @Override
    public boolean isValid(short[] array, ConstraintValidatorContext constraintValidatorContext) {
        // Null and empty arrays both yield true.
        if (array == null) {
            return true;
        }
        // Elements are checked in reverse order, and one failing value makes the whole array
        // invalid.
        for (int i = array.length - 1; i >= 0; i--) {
            if (!numberValidator.isValid(array[i], constraintValidatorContext)) {
                return false;
            }
        }
        return true;
    }
}
