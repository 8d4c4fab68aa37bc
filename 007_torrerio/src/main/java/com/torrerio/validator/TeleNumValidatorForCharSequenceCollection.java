/*
 * Extends TelephoneNumber checking to CharSequence collections, with a
 * TeleNumValidatorForCharSequence as the collection base class delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumber;

public class TeleNumValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<TelephoneNumber> {
    public TeleNumValidatorForCharSequenceCollection() {
        super(new TeleNumValidatorForCharSequence());
    }
}
