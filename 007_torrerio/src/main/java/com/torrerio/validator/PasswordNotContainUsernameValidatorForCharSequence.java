/*
 * Maps the PasswordNotContainUsername constraint onto the pattern base class, whose constructor
 * receives a static Pattern compiled once at class load and shared across instances.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PasswordNotContainUsername;

import java.util.regex.Pattern;

public class PasswordNotContainUsernameValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<PasswordNotContainUsername> {
    private static final Pattern notContainUsernamePattern = Pattern.compile(".*");

    public PasswordNotContainUsernameValidatorForCharSequence() {
        super(notContainUsernamePattern);
    }
}
