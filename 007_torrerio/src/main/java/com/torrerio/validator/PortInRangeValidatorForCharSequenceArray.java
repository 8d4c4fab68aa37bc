/*
 * Validates PortInRange on CharSequence arrays by giving the array base class a
 * PortInRangeValidatorForCharSequence to delegate to.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PortInRange;

public class PortInRangeValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<PortInRange> {
    public PortInRangeValidatorForCharSequenceArray() {
        super(new PortInRangeValidatorForCharSequence());
    }
}
