/*
 * Accepts text whose length lies in an inclusive range that the subclass fixes through its
 * constructor. Null passes, which leaves null checks to other constraints.
 */
package com.torrerio.validator;

import java.lang.annotation.Annotation;

import javax.validation.ConstraintValidatorContext;

public abstract class AbstractLengthValidatorForCharSequence<A extends Annotation> extends AbstractValidatorForCharSequence<A> {

    private final int minLength;

    private final int maxLength;

    /**
     * With only a maximum, the minimum becomes 0, so the upper bound is the only limit.
     */
    public AbstractLengthValidatorForCharSequence(int maxLength) {
        this(0, maxLength);
    }

    public AbstractLengthValidatorForCharSequence(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext) {
        if (inputString == null) {
            return true;
        }
        int length = inputString.length();
        // Length counts UTF-16 chars, and both ends are inclusive. With (3, 10), lengths 3 and 10
        // pass while 2 and 11 fail. Empty text passes only when minLength is 0.
        return length >= minLength && length <= maxLength;
    }
}
