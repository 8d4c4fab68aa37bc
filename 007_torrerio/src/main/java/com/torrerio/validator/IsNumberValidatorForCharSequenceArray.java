/*
 * Wraps IsNumberValidatorForCharSequence so that each element of a CharSequence array must pass
 * it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsNumber;

public class IsNumberValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IsNumber> {
    public IsNumberValidatorForCharSequenceArray() {
        super(new IsNumberValidatorForCharSequence());
    }
}
