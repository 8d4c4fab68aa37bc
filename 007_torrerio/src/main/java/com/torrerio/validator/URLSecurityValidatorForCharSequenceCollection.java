/*
 * Applies URLSecurity to CharSequence collections, using a URLSecurityValidatorForCharSequence as
 * the collection base class delegate.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.URLSecurity;

public class URLSecurityValidatorForCharSequenceCollection extends AbstractValidatorForCharSequenceCollectionBase<URLSecurity> {
    public URLSecurityValidatorForCharSequenceCollection() {
        super(new URLSecurityValidatorForCharSequence());
    }
}
