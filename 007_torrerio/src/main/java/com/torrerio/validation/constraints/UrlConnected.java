/*
 * Declares a runtime Bean Validation constraint for fields, methods, parameters, annotation types
 * and type uses. It is backed by three validators for arrays, collections and single CharSequence
 * values, and the provider chooses one by the annotated type, whatever order they are listed in.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.URLConnectedValidatorForCharSequenceArray;
import com.torrerio.validator.URLConnectedValidatorForCharSequenceCollection;
import com.torrerio.validator.UrlConnectedValidatorForCharSequence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {URLConnectedValidatorForCharSequenceArray.class, URLConnectedValidatorForCharSequenceCollection.class, UrlConnectedValidatorForCharSequence.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface UrlConnected {
    // The message is a bundle key in braces that the interpolator replaces when a violation is
    // reported.
    String message() default "{com.torrerio.validation.constraints.UrlConnected.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
