/*
 * Binds the PasswordConditions constraint to the pattern-based CharSequence validator by passing
 * it a pattern compiled once and shared by all instances.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.PasswordConditions;

import java.util.regex.Pattern;

public class PasswordConditionsValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<PasswordConditions> {
    private static final Pattern conditionsPattern = Pattern.compile(".*");


    public PasswordConditionsValidatorForCharSequence() {
        super(conditionsPattern);
    }
}
