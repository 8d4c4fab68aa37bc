/*
 * Constraint backed by the TeleNumValidator classes, whose names do not follow the annotation's;
 * the provider picks the single-value, array or collection variant by the annotated element's
 * type.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.TeleNumValidatorForCharSequence;
import com.torrerio.validator.TeleNumValidatorForCharSequenceArray;
import com.torrerio.validator.TeleNumValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {TeleNumValidatorForCharSequence.class, TeleNumValidatorForCharSequenceArray.class, TeleNumValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TelephoneNumber {
    String message() default "{com.torrerio.validation.constraints.TelephoneNumber.message}";

    // Empty groups run the check in the Default group; naming groups defers it to validations of
    // those groups.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
