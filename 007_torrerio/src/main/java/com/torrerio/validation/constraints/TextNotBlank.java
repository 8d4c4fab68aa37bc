/*
 * Declares a runtime-retained Bean Validation constraint for fields, methods, parameters,
 * annotations and type uses. The validation provider picks among three validators by the type of
 * the annotated element: one CharSequence, an array of them or a collection of them.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.TextNotBlankValidatorForCharSequence;
import com.torrerio.validator.TextNotBlankValidatorForCharSequenceArray;
import com.torrerio.validator.TextNotBlankValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {TextNotBlankValidatorForCharSequence.class, TextNotBlankValidatorForCharSequenceArray.class, TextNotBlankValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TextNotBlank {
    String message() default "{com.torrerio.validation.constraints.TextNotBlank.message}";

    // groups and payload are members every constraint annotation must declare. An empty groups
    // array places the constraint in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
