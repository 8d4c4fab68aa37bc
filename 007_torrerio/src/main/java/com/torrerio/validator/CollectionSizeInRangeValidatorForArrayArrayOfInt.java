/*
 * Caps a two-dimensional int array at 1000 rows and at 1000 entries in each row; a null array
 * passes.
 */
package com.torrerio.validator;

import com.torrerio.validation.constraints.CollectionSizeInRange;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class CollectionSizeInRangeValidatorForArrayArrayOfInt implements
		ConstraintValidator<CollectionSizeInRange, int[][]> {

	@Override
	public void initialize(CollectionSizeInRange constraintAnnotation){
	}

	@Override
	public boolean isValid(final int[][] inputArr,
			final ConstraintValidatorContext constraintValidatorContext) {
		if (inputArr == null)
			return true;

		boolean returnValue = true;
		final int MAX_COUNT = 1000;
		if (inputArr.length > MAX_COUNT)
			returnValue = false;

		// Null rows are skipped. Example: 1000 rows of 1000 ints pass, while 1001 rows fail, and
		// so does a single row of 1001.
		for (int i = 0; i < inputArr.length; ++i) {
			if (inputArr[i] != null && inputArr[i].length > MAX_COUNT) {
				returnValue = false;
				break;
			}
		}

		return returnValue;
	}
}
