/*
 * Applies SimpleURLLengthInRange to CharSequence collections, reusing the single-value validator
 * configured with 40 as the delegate of the collection base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.SimpleURLLengthInRange;

public class SimpleURLLengthInRangeValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<SimpleURLLengthInRange> {
    public SimpleURLLengthInRangeValidatorForCharSequenceCollection() {
        super(new SimpleURLLengthInRangeValidatorForCharSequence());
    }
}
