/*
 * Checks TelephoneNumber values with the pattern base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TelephoneNumber;

import java.util.regex.Pattern;

public class TeleNumValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<TelephoneNumber> {
    /**
     * Matches 7 to 8 digits with optional dashed prefixes, or an 11-digit number that starts with
     * 1 followed by a digit from 3 to 9, optionally after a country code.
     */
    private static final Pattern telephonePattern = Pattern
            .compile("^((0\\d{2,3}-)?\\d{7,8})|((\\+?\\d{1,3}-)?(0?\\d{2,3}-)?\\d{7,8})|((\\+?\\d{1,3}-?)?1[3456789]\\d{9})$");

    public TeleNumValidatorForCharSequence() {
        super(telephonePattern);
    }
}
