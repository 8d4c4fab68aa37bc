/*
 * Constraint served by four validators, so besides text values in single, array and collection
 * form it also accepts a Number element; the provider picks by the annotated element's declared
 * type.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.PortInRangeValidatorForCharSequence;
import com.torrerio.validator.PortInRangeValidatorForCharSequenceArray;
import com.torrerio.validator.PortInRangeValidatorForCharSequenceCollection;
import com.torrerio.validator.PortInRangeValidatorForNumber;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * With no attributes for bounds, the accepted range is fixed inside these validators and cannot be
 * changed per use.
 */
@Documented
@Constraint(validatedBy = {PortInRangeValidatorForCharSequence.class, PortInRangeValidatorForCharSequenceArray.class, PortInRangeValidatorForCharSequenceCollection.class, PortInRangeValidatorForNumber.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PortInRange {
    String message() default "{com.torrerio.validation.constraints.PortInRange.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
