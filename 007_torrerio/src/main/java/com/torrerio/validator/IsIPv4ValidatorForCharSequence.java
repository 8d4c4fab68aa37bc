/*
 * Checks text against a dotted-quad IPv4 pattern that is compiled once and handed to the pattern
 * base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsIPv4;

import java.util.regex.Pattern;

public class IsIPv4ValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<IsIPv4> {
    private static final Pattern ipv4Pattern = Pattern
            .compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public IsIPv4ValidatorForCharSequence() {
        super(ipv4Pattern);
    }
}
