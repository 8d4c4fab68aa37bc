/*
 * Applies TextNotBlank to CharSequence collections, wrapping a
 * TextNotBlankValidatorForCharSequence in the collection base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNotBlank;

public class TextNotBlankValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<TextNotBlank> {
    public TextNotBlankValidatorForCharSequenceCollection() {
        super(new TextNotBlankValidatorForCharSequence());
    }
}
