/*
 * Wraps IsIPv4ValidatorForCharSequence so that each element of a CharSequence collection must pass
 * it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsIPv4;

public class IsIPv4ValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IsIPv4> {
    public IsIPv4ValidatorForCharSequenceCollection() {
        super(new IsIPv4ValidatorForCharSequence());
    }
}
