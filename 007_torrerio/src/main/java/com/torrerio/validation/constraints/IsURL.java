/*
 * Bean Validation constraint delegating to three validators; the provider dispatches on the
 * annotated element's type (CharSequence, array or collection) and raises UnexpectedTypeException
 * for anything else.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.IsURLValidatorForCharSequence;
import com.torrerio.validator.IsURLValidatorForCharSequenceArray;
import com.torrerio.validator.IsURLValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {IsURLValidatorForCharSequence.class, IsURLValidatorForCharSequenceArray.class, IsURLValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface IsURL {
    // A message key in braces; the message interpolator replaces it with the text from
    // ValidationMessages, and callers may override it per use.
    String message() default "{com.torrerio.validation.constraints.IsURL.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
