/*
 * Applies TextLengthInRange to CharSequence collections, where the collection base class receives
 * a TextLengthValidatorForCharSequence built with 1000.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextLengthInRange;

public class TextLengthValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<TextLengthInRange> {
    public TextLengthValidatorForCharSequenceCollection() {
        super(new TextLengthValidatorForCharSequence());
    }
}
