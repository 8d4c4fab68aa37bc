/*
 * Single-value validator for EmailLengthInRange that configures
 * AbstractLengthValidatorForCharSequence with 254 through its constructor.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.EmailLengthInRange;

public class EmailLengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<EmailLengthInRange> {
    public EmailLengthInRangeValidatorForCharSequence() {
        super(254);
    }
}
