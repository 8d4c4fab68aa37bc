/*
 * Covers TelephoneNumberLengthInRange on CharSequence collections by delegating to a
 * TeleNumLengthValidatorForCharSequence, which carries the value 88.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumberLengthInRange;

public class TeleNumLengthValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<TelephoneNumberLengthInRange> {
    public TeleNumLengthValidatorForCharSequenceCollection() {
        super(new TeleNumLengthValidatorForCharSequence());
    }
}
