/*
 * Rejects text that contains a carriage return or a line feed anywhere. Null and empty text pass.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNoCRLF;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class TextCRLFValidatorForCharSequence extends AbstractValidatorForCharSequence<TextNoCRLF> {
    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        if (StringUtils.isEmpty(inputString)) {
            return true;
        }
        // Either character alone is enough: "a\nb" and "a\rb" both fail.
        return !StringUtils.containsAny(inputString, '\r', '\n');
    }
}
