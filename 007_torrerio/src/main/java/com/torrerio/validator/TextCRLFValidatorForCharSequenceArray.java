/*
 * Applies TextNoCRLF to CharSequence arrays, using a TextCRLFValidatorForCharSequence as the array
 * base class delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNoCRLF;

public class TextCRLFValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<TextNoCRLF> {
    public TextCRLFValidatorForCharSequenceArray() {
        super(new TextCRLFValidatorForCharSequence());
    }
}
