/*
 * Defines a Bean Validation constraint that is read at runtime and allowed on fields, methods,
 * parameters, annotation types and type uses. The provider delegates to whichever of the three
 * validators fits the annotated type: a CharSequence, a CharSequence array or a CharSequence
 * collection.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.URLSecurityValidatorForCharSequence;
import com.torrerio.validator.URLSecurityValidatorForCharSequenceArray;
import com.torrerio.validator.URLSecurityValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {URLSecurityValidatorForCharSequence.class, URLSecurityValidatorForCharSequenceArray.class, URLSecurityValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface URLSecurity {
    // Braces mark this as a bundle key that is looked up at validation time, not literal text.
    String message() default "{com.torrerio.validation.constraints.URLSecurity.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
