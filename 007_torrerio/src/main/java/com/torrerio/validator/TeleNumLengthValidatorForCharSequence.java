/*
 * Gives the length base class the single value 88 for the TelephoneNumberLengthInRange constraint.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumberLengthInRange;

public class TeleNumLengthValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<TelephoneNumberLengthInRange> {
    public TeleNumLengthValidatorForCharSequence() {
        super(88);
    }
}
