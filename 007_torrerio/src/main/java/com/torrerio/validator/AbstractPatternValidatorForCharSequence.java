/*
 * Accepts a null or empty sequence outright; otherwise it accepts the sequence when any of the
 * given compiled patterns matches it in full. Subclasses choose the patterns through either
 * constructor.
 */
package com.torrerio.validator;

import java.lang.annotation.Annotation;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class AbstractPatternValidatorForCharSequence<A extends Annotation> extends AbstractValidatorForCharSequence<A>{

    private final Pattern[] patterns;

    public AbstractPatternValidatorForCharSequence(Pattern pattern) {
        this.patterns = new Pattern[]{pattern};
    }

    public AbstractPatternValidatorForCharSequence(Pattern[] patterns) {
        this.patterns = patterns;
    }

    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        if (StringUtils.isEmpty(inputString)) {
            return true;
        }

        for (Pattern pattern : patterns) {
            // matches() needs the whole input to fit, so "12a" fails against \d+ even though its
            // prefix matches. An empty patterns array rejects every non-empty input.
            if (pattern.matcher(inputString).matches()) {
                return true;
            }
        }
        return false;
    }

}
