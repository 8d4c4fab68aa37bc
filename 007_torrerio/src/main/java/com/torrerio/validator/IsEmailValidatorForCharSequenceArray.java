/*
 * Wraps IsEmailValidatorForCharSequence so that each element of a CharSequence array must pass it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsEmail;

public class IsEmailValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IsEmail> {
    public IsEmailValidatorForCharSequenceArray() {
        super(new IsEmailValidatorForCharSequence());
    }
}
