/*
 * Checks each element of a CharSequence collection with IPv4LengthInRangeValidatorForCharSequence
 * and stops with false at the first failure.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IPv4LengthInRange;

public class IPv4LengthInRangeValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IPv4LengthInRange> {
    public IPv4LengthInRangeValidatorForCharSequenceCollection() {
        super(new IPv4LengthInRangeValidatorForCharSequence());
    }
}
