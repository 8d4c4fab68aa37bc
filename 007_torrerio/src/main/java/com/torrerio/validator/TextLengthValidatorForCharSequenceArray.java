/*
 * Applies TextLengthInRange to CharSequence arrays, delegating to a
 * TextLengthValidatorForCharSequence and its value of 1000.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextLengthInRange;

public class TextLengthValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<TextLengthInRange> {
    public TextLengthValidatorForCharSequenceArray() {
        super(new TextLengthValidatorForCharSequence());
    }
}
