/*
 * Accepts a collection of any element type when it is null or holds at most 1000 elements. The
 * annotation is not read, so the cap is fixed.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.CollectionSizeInRange;

import java.util.Collection;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class CollectionSizeInRangeValidatorForCollection implements
		ConstraintValidator<CollectionSizeInRange, Collection<?>> {

    ConstraintValidator innerValidator;

	@Override
	public void initialize(CollectionSizeInRange constraintAnnotation){
	}

	@Override
	public boolean isValid(final Collection<?> inputArr,
			final ConstraintValidatorContext constraintValidatorContext) {
		if (inputArr == null)
			return true;

		final int MAX_COUNT = 1000;
		// Example: a size of 1000 passes and 1001 fails.
		return inputArr.size() <= MAX_COUNT;
	}
}
