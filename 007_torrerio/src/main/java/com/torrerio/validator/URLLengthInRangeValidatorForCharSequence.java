/*
 * Hands the single value 8182 to the length base class for UrlLengthInRange.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlLengthInRange;

public class URLLengthInRangeValidatorForCharSequence extends AbstractLengthValidatorForCharSequence<UrlLengthInRange> {
    public URLLengthInRangeValidatorForCharSequence() {
        super(8182);
    }
}
