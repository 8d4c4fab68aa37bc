/*
 * Wraps IsSimpleURLValidatorForCharSequence so that each element of a CharSequence collection must
 * pass it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsSimpleURL;

public class IsSimpleURLValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<IsSimpleURL> {
    public IsSimpleURLValidatorForCharSequenceCollection() {
        super(new IsSimpleURLValidatorForCharSequence());
    }
}
