/*
 * Ties PasswordNoConsecutive to the pattern base class, supplying a static pattern that is
 * compiled once when the class loads and reused by every instance.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PasswordNoConsecutive;

import java.util.regex.Pattern;

public class PasswordNoConsecutiveValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<PasswordNoConsecutive> {
    private static final Pattern noConsecutivePattern = Pattern.compile(".*");

    public PasswordNoConsecutiveValidatorForCharSequence() {
        super(noConsecutivePattern);
    }
}
