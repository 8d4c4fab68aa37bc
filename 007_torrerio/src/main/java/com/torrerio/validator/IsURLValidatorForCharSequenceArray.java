/*
 * Wraps IsURLValidatorForCharSequence so that every element of a CharSequence array must be a URL
 * it accepts.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsURL;

public class IsURLValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IsURL> {
    public IsURLValidatorForCharSequenceArray() {
        super(new IsURLValidatorForCharSequence());
    }
}
