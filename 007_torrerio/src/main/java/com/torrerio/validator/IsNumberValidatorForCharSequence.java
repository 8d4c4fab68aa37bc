/*
 * Accepts digits with an optional dot followed by more digits. "12" and "3.14" pass, while "-1",
 * ".5" and "1." fail; empty input passes in the base class.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.IsNumber;

import java.util.regex.Pattern;

public class IsNumberValidatorForCharSequence extends AbstractPatternValidatorForCharSequence<IsNumber> {

    private final static Pattern numberPattern = Pattern.compile("^\\d+(\\.\\d+)?$");

    public IsNumberValidatorForCharSequence() {
        super(numberPattern);
    }

}
