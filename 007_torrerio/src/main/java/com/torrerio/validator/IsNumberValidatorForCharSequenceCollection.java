/*
 * Wraps IsNumberValidatorForCharSequence so that each element of a CharSequence collection must
 * pass it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsNumber;

public class IsNumberValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IsNumber> {
    public IsNumberValidatorForCharSequenceCollection() {
        super(new IsNumberValidatorForCharSequence());
    }
}
