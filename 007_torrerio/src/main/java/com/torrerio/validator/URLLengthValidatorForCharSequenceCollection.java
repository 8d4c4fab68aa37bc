/*
 * Applies UrlLengthInRange to CharSequence collections by delegating to a
 * URLLengthInRangeValidatorForCharSequence configured with 8182.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlLengthInRange;

public class URLLengthValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<UrlLengthInRange> {
    public URLLengthValidatorForCharSequenceCollection() {
        super(new URLLengthInRangeValidatorForCharSequence());
    }
}
