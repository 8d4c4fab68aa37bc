/*
 * Configures the length base class for PasswordLengthInRange with the bounds 8 and
 * Integer.MAX_VALUE.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PasswordLengthInRange;

public class PasswordLengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<PasswordLengthInRange> {
    public PasswordLengthInRangeValidatorForCharSequence() {
        super(8, Integer.MAX_VALUE);
    }
}
