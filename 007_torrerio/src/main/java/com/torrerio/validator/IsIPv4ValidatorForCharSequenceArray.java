/*
 * Wraps IsIPv4ValidatorForCharSequence so that each element of a CharSequence array must pass it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsIPv4;

public class IsIPv4ValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IsIPv4> {
    public IsIPv4ValidatorForCharSequenceArray() {
        super(new IsIPv4ValidatorForCharSequence());
    }
}
