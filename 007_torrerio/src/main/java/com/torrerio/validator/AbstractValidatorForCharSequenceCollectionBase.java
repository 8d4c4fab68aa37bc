/*
 * Applies a wrapped single-value validator to each element of a CharSequence collection in
 * iteration order and fails on the first element it rejects. Subclasses wrap one validator in
 * their no-argument constructor, so that instance is reused for every element.
 */
package com.torrerio.validator;

import java.lang.annotation.Annotation;
import java.util.Collection;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class AbstractValidatorForCharSequenceCollectionBase<A extends Annotation>
    implements ConstraintValidator<A, Collection<? extends CharSequence>> {

    ConstraintValidator innerValidator;

    public AbstractValidatorForCharSequenceCollectionBase(ConstraintValidator<A, CharSequence> innerValidator) {
        this.innerValidator = innerValidator;
    }

    @Override
    public void initialize(A constraintAnnotation) {
    }

    @Override
    public boolean isValid(final Collection<? extends CharSequence> inputCol,
        final ConstraintValidatorContext constraintValidatorContext) {
        if (inputCol == null)
            return true;

        // Null elements are handed to the inner validator unchanged. An empty collection returns
        // true.
        for (final CharSequence sequence : inputCol) {
            if (!innerValidator.isValid(sequence, constraintValidatorContext)) {
                return false;
            }
        }
        return true;
    }
}
