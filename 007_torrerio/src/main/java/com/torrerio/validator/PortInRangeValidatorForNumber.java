/*
 * Accepts a port number when it is null or when its int value lies between 1 and 65535.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PortInRange;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class PortInRangeValidatorForNumber implements ConstraintValidator<PortInRange, Number> {
    @Override
    public void initialize(PortInRange constraintAnnotation) {
    }

    @Override
    public boolean isValid(Number value, ConstraintValidatorContext constraintValidatorContext) {
        // intValue drops fractions, so 65535.9 passes, while 0.5 becomes 0 and fails.
        return value == null || (value.intValue() > 0 && value.intValue() <= 65535);
    }
}
