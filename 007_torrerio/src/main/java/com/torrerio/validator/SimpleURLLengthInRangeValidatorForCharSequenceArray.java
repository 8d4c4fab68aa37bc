/*
 * Applies SimpleURLLengthInRange to CharSequence arrays by handing the single-value validator,
 * configured with 40, to the array base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.SimpleURLLengthInRange;

public class SimpleURLLengthInRangeValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<SimpleURLLengthInRange> {
    public SimpleURLLengthInRangeValidatorForCharSequenceArray() {
        super(new SimpleURLLengthInRangeValidatorForCharSequence());
    }
}
