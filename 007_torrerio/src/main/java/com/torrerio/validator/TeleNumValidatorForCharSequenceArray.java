/*
 * Extends TelephoneNumber checking to CharSequence arrays by delegating to a
 * TeleNumValidatorForCharSequence through the array base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumber;

public class TeleNumValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<TelephoneNumber> {
    public TeleNumValidatorForCharSequenceArray() {
        super(new TeleNumValidatorForCharSequence());
    }
}
