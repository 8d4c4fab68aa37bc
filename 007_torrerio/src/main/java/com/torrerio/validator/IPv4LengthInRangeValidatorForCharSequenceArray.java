/*
 * Checks each element of a CharSequence array with IPv4LengthInRangeValidatorForCharSequence; any
 * failing element fails the array.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IPv4LengthInRange;

public class IPv4LengthInRangeValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IPv4LengthInRange> {
    public IPv4LengthInRangeValidatorForCharSequenceArray() {
        super(new IPv4LengthInRangeValidatorForCharSequence());
    }
}
