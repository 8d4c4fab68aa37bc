/*
 * Applies UrlLengthInRange to CharSequence arrays through a
 * URLLengthInRangeValidatorForCharSequence, which carries the value 8182.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlLengthInRange;

public class URLLengthValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<UrlLengthInRange> {
    public URLLengthValidatorForCharSequenceArray() {
        super(new URLLengthInRangeValidatorForCharSequence());
    }
}
