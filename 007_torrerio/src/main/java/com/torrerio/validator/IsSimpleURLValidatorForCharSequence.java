/*
 * Checks text against a loose URL pattern that is compiled once and handed to the pattern base
 * class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsSimpleURL;

import java.util.regex.Pattern;

public class IsSimpleURLValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<IsSimpleURL> {
    /**
     * The scheme is optional and limited to http, https or ftp. So example.com:8080/a?b#c matches,
     * but mailto:x fails because ":" must be followed by port digits.
     */
    private static final Pattern simpleUrlPattern = Pattern
            .compile("^(?:(http|https|ftp)://)?[\\w-]+(\\.[\\w-]+)*(:[0-9]+)?(/[^\\s?#]*)?(\\?[^\\s#]*)?(#\\S*)?$");

    public IsSimpleURLValidatorForCharSequence() {
        super(simpleUrlPattern);
    }
}
