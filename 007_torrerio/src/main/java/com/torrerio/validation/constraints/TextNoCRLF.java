/*
 * Declares a Bean Validation constraint, kept at runtime, that can be placed on fields, methods,
 * parameters, other annotations and type uses. Checking goes to one of three validators, chosen by
 * the annotated type: a single CharSequence, an array or a collection. The single-value validator
 * rejects text that contains CR or LF.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.TextCRLFValidatorForCharSequence;
import com.torrerio.validator.TextCRLFValidatorForCharSequenceArray;
import com.torrerio.validator.TextCRLFValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {TextCRLFValidatorForCharSequence.class, TextCRLFValidatorForCharSequenceArray.class, TextCRLFValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TextNoCRLF {
    // The default message is a resource-bundle key in braces, which the message interpolator
    // resolves.
    String message() default "{com.torrerio.validation.constraints.TextNoCRLF.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
