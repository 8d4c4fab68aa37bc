/*
 * Checks each element of a CharSequence collection with an
 * EmailLengthInRangeValidatorForCharSequence and fails at the first element it rejects.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.EmailLengthInRange;

public class EmailLengthInRangeValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<EmailLengthInRange> {
    public EmailLengthInRangeValidatorForCharSequenceCollection() {
        super(new EmailLengthInRangeValidatorForCharSequence());
    }
}
