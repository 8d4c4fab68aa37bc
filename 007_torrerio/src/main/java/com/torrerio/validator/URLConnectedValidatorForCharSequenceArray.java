/*
 * Applies UrlConnected to CharSequence arrays, so checks made through the
 * UrlConnectedValidatorForCharSequence delegate can open network connections.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlConnected;

public class URLConnectedValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<UrlConnected> {
    public URLConnectedValidatorForCharSequenceArray() {
        super(new UrlConnectedValidatorForCharSequence());
    }
}
