/*
 * Checks each element of a CharSequence array with a new
 * EmailLengthInRangeValidatorForCharSequence, and fails when any element fails it.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.EmailLengthInRange;

public class EmailLengthInRangeValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<EmailLengthInRange> {
    public EmailLengthInRangeValidatorForCharSequenceArray() {
        super(new EmailLengthInRangeValidatorForCharSequence());
    }
}
