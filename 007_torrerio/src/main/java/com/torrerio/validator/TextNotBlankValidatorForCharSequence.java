/*
 * Rejects text that is null, empty or only whitespace, using StringUtils.isNotBlank.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.TextNotBlank;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class TextNotBlankValidatorForCharSequence implements ConstraintValidator<TextNotBlank, CharSequence> {
    @Override
    public void initialize(TextNotBlank parameters) {
    }

    @Override
    public boolean isValid(CharSequence charSequence, ConstraintValidatorContext constraintValidatorContext) {
        // Null fails here: null, "" and "  " all return false, while " a " returns true.
        return StringUtils.isNotBlank(charSequence);
    }
}
