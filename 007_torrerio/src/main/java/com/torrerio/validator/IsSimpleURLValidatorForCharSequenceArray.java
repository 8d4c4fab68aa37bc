/*
 * Wraps IsSimpleURLValidatorForCharSequence so that each element of a CharSequence array must pass
 * it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsSimpleURL;

public class IsSimpleURLValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<IsSimpleURL> {
    public IsSimpleURLValidatorForCharSequenceArray() {
        super(new IsSimpleURLValidatorForCharSequence());
    }
}
