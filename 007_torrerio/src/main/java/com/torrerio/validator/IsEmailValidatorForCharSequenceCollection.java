/*
 * Wraps IsEmailValidatorForCharSequence so that each element of a CharSequence collection must
 * pass it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsEmail;

public class IsEmailValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IsEmail> {
    public IsEmailValidatorForCharSequenceCollection() {
        super(new IsEmailValidatorForCharSequence());
    }
}
