/*
 * Single-value validator for IPv4LengthInRange that passes 40 to the
 * AbstractLengthValidatorForCharSequence constructor.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IPv4LengthInRange;

public class IPv4LengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<IPv4LengthInRange> {
    public IPv4LengthInRangeValidatorForCharSequence() {
        super(40);
    }
}
