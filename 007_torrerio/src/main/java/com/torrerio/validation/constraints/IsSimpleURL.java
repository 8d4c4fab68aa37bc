/*
 * Declares a constraint checked by three validators, one per element shape; none of the validation
 * logic sits here, and without RUNTIME retention the provider could not see the annotation at all.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.IsSimpleURLValidatorForCharSequence;
import com.torrerio.validator.IsSimpleURLValidatorForCharSequenceArray;
import com.torrerio.validator.IsSimpleURLValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {IsSimpleURLValidatorForCharSequence.class, IsSimpleURLValidatorForCharSequenceArray.class, IsSimpleURLValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IsSimpleURL {
    String message() default "{com.torrerio.validation.constraints.IsSimpleURL.message}";

    // Groups listed here restrict the check to validations that request those groups; the default
    // empty array means Default.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
