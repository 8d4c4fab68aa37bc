/*
 * Checks text against an e-mail pattern that is compiled once and passed to the pattern-matching
 * base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsEmail;

import java.util.regex.Pattern;

public class IsEmailValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<IsEmail> {
    private static final Pattern emailPattern = Pattern
            .compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+$");

    public IsEmailValidatorForCharSequence() {
        super(emailPattern);
    }
}
