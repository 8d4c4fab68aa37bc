/*
 * Applies a wrapped single-value validator to every element of a CharSequence array and returns
 * false as soon as one element fails. Subclasses only choose which validator to wrap, in their
 * no-argument constructor.
 */
package com.torrerio.validator;

import java.lang.annotation.Annotation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class AbstractValidatorForCharSequenceArrayBase<A extends Annotation>
		implements ConstraintValidator<A, CharSequence[]> {

    ConstraintValidator innerValidator;

    public AbstractValidatorForCharSequenceArrayBase(ConstraintValidator<A, CharSequence> innerValidator) {
        this.innerValidator = innerValidator;
    }

	@Override
	public void initialize(A constraintAnnotation){
	}

	@Override
	public boolean isValid(final CharSequence[] inputArr,
			final ConstraintValidatorContext constraintValidatorContext) {
		// A null array passes, and an empty array also passes because the loop never runs.
		if (inputArr == null)
			return true;

		boolean returnValue = true;
		for (int i = inputArr.length - 1; i >= 0 && returnValue; --i) {
			if (!innerValidator.isValid(inputArr[i], constraintValidatorContext)) {
				returnValue = false;
				break;
			}
		}
		return returnValue;
	}
}
