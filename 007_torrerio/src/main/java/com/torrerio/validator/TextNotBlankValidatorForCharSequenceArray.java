/*
 * Applies TextNotBlank to CharSequence arrays by giving the array base class a
 * TextNotBlankValidatorForCharSequence delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNotBlank;

public class TextNotBlankValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<TextNotBlank> {
    public TextNotBlankValidatorForCharSequenceArray() {
        super(new TextNotBlankValidatorForCharSequence());
    }
}
