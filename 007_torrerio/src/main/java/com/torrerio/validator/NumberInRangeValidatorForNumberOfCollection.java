/*
 * Checks each Number in a collection against NumberInRange by handing it to a
 * NumberInRangeValidatorForNumber built in initialize, so initialize has to be called before
 * isValid.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.NumberInRange;

import java.util.Collection;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NumberInRangeValidatorForNumberOfCollection implements ConstraintValidator<NumberInRange, Collection<? extends Number>> {
    private NumberInRangeValidatorForNumber numberValidator;

    @Override
    public void initialize(NumberInRange constraintAnnotation) {
        numberValidator = new NumberInRangeValidatorForNumber();
    }

    @Override
    public boolean isValid(Collection<? extends Number> array, ConstraintValidatorContext constraintValidatorContext) {
        // A null collection is valid, and an empty one passes too.
        if (array == null) {
            return true;
        }

        // Elements are checked in the collection's iteration order, and the first rejection ends
        // the check.
        for (Number number : array) {
            if (!numberValidator.isValid(number, constraintValidatorContext)) {
                return false;
            }
        }
        return true;
    }
}
