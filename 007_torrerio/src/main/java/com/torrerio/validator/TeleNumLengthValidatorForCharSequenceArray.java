/*
 * Covers TelephoneNumberLengthInRange on CharSequence arrays, and because the array base class
 * receives a TeleNumLengthValidatorForCharSequence, the value 88 is shared.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumberLengthInRange;

public class TeleNumLengthValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<TelephoneNumberLengthInRange> {
    public TeleNumLengthValidatorForCharSequenceArray() {
        super(new TeleNumLengthValidatorForCharSequence());
    }
}
