/*
 * Passes the single value 1000 to the length base class for TextLengthInRange.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextLengthInRange;

public class TextLengthValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<TextLengthInRange> {
    public TextLengthValidatorForCharSequence() {
        super(1000);
    }
}
