/*
 * Constraint declaration whose validation is done entirely by three listed validators; the
 * provider matches the annotated type against them, and a type none of them accepts causes
 * UnexpectedTypeException rather than a violation.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.IPv4LengthInRangeValidatorForCharSequence;
import com.torrerio.validator.IPv4LengthInRangeValidatorForCharSequenceArray;
import com.torrerio.validator.IPv4LengthInRangeValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Besides fields, methods and parameters, the targets allow use on other annotations, to compose
 * constraints, and on type uses such as generic arguments.
 */
@Documented
@Constraint(validatedBy = {IPv4LengthInRangeValidatorForCharSequence.class, IPv4LengthInRangeValidatorForCharSequenceArray.class, IPv4LengthInRangeValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IPv4LengthInRange {
    String message() default "{com.torrerio.validation.constraints.IPv4LengthInRange.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
