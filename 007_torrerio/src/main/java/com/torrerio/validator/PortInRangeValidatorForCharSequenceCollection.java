/*
 * Supports PortInRange on CharSequence collections by passing the collection base class a new
 * PortInRangeValidatorForCharSequence as its delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PortInRange;

public class PortInRangeValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<PortInRange> {
    public PortInRangeValidatorForCharSequenceCollection() {
        super(new PortInRangeValidatorForCharSequence());
    }
}
