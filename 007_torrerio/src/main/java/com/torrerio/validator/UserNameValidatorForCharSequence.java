/*
 * Checks UserName values with the pattern base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.UserName;

import java.util.regex.Pattern;

public class UserNameValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<UserName> {
    /**
     * A letter followed by 3 to 17 letters, digits, underscores or hyphens, so "abc" fails and
     * "a_b1" passes.
     */
    private static final Pattern userNamePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_-]{3,17}$");

    public UserNameValidatorForCharSequence() {
        super(userNamePattern);
    }
}
