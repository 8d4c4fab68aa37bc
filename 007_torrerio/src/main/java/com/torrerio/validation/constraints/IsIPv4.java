/*
 * Marks a value for checking by three validators, chosen by the provider according to whether the
 * annotated element is a CharSequence, an array or a collection; the annotation carries nothing
 * but the members the specification requires.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.IsIPv4ValidatorForCharSequence;
import com.torrerio.validator.IsIPv4ValidatorForCharSequenceArray;
import com.torrerio.validator.IsIPv4ValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Supporting another element type means adding a validator class to this list.
 */
@Documented
@Constraint(validatedBy = {IsIPv4ValidatorForCharSequence.class, IsIPv4ValidatorForCharSequenceArray.class, IsIPv4ValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IsIPv4 {
    String message() default "{com.torrerio.validation.constraints.IsIPv4.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
