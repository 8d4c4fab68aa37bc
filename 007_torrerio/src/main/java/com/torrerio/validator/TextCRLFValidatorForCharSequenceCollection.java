/*
 * Applies TextNoCRLF to CharSequence collections by passing a TextCRLFValidatorForCharSequence to
 * the collection base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNoCRLF;

public class TextCRLFValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<TextNoCRLF> {
    public TextCRLFValidatorForCharSequenceCollection() {
        super(new TextCRLFValidatorForCharSequence());
    }
}
