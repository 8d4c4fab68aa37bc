/*
 * Constraint served by eight validators: one for a single Number, one for a collection of numbers,
 * and several for arrays of primitive and Number element types. The provider picks the validator
 * whose declared type matches the annotated element, so each further array type needs its own
 * class in this list.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.NumberInRangeValidatorForDoubleOfArray;
import com.torrerio.validator.NumberInRangeValidatorForIntOfArray;
import com.torrerio.validator.NumberInRangeValidatorForIntOfArrayArray;
import com.torrerio.validator.NumberInRangeValidatorForLongOfArray;
import com.torrerio.validator.NumberInRangeValidatorForNumber;
import com.torrerio.validator.NumberInRangeValidatorForNumberOfArray;
import com.torrerio.validator.NumberInRangeValidatorForNumberOfCollection;
import com.torrerio.validator.NumberInRangeValidatorForShortOfArray;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {NumberInRangeValidatorForDoubleOfArray.class, NumberInRangeValidatorForIntOfArray.class, NumberInRangeValidatorForIntOfArrayArray.class, NumberInRangeValidatorForLongOfArray.class, NumberInRangeValidatorForNumber.class, NumberInRangeValidatorForNumberOfArray.class, NumberInRangeValidatorForNumberOfCollection.class, NumberInRangeValidatorForShortOfArray.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface NumberInRange {
    // Since the annotation has no min or max attributes, the range each validator enforces cannot
    // be set per use.
    String message() default "{com.torrerio.validation.constraints.NumberInRange.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
