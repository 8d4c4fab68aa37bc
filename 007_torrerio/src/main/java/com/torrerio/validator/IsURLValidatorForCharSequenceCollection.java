/*
 * Wraps IsURLValidatorForCharSequence so that every element of a CharSequence collection must be a
 * URL it accepts.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsURL;

public class IsURLValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IsURL> {
    public IsURLValidatorForCharSequenceCollection() {
        super(new IsURLValidatorForCharSequence());
    }
}
