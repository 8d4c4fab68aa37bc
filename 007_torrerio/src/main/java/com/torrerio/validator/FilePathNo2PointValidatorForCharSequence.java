/*
 * Rejects any sequence that contains two consecutive dots anywhere, such as "a/../b" or "x...y",
 * while "a.b" passes. StringUtils.contains returns false for null, so null passes.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.FilePathNo2Point;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class FilePathNo2PointValidatorForCharSequence implements ConstraintValidator<FilePathNo2Point, CharSequence> {
    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        return !StringUtils.contains(inputString, "..");
    }
}
