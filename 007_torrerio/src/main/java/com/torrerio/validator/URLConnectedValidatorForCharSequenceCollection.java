/*
 * Applies UrlConnected to CharSequence collections with a UrlConnectedValidatorForCharSequence
 * delegate, whose checks can open network connections.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UrlConnected;

public class URLConnectedValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<UrlConnected> {
    public URLConnectedValidatorForCharSequenceCollection() {
        super(new UrlConnectedValidatorForCharSequence());
    }
}
