/*
 * Applies URLSecurity to CharSequence arrays by passing a URLSecurityValidatorForCharSequence to
 * the array base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.URLSecurity;

public class URLSecurityValidatorForCharSequenceArray extends AbstractValidatorForCharSequenceArrayBase<URLSecurity> {
    public URLSecurityValidatorForCharSequenceArray() {
        super(new URLSecurityValidatorForCharSequence());
    }
}
