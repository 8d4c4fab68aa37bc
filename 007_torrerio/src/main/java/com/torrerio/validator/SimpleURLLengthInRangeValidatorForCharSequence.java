/*
 * Sets up the length base class for SimpleURLLengthInRange with the single value 40.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.SimpleURLLengthInRange;

public class SimpleURLLengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<SimpleURLLengthInRange> {
    public SimpleURLLengthInRangeValidatorForCharSequence() {
        super(40);
    }
}
