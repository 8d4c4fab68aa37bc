/*
 * Bean Validation constraint delegating to the TeleNumLengthValidator classes for CharSequence,
 * array and collection elements; selection is by the declared type of the annotated element, with
 * UnexpectedTypeException for any type none of them takes.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.TeleNumLengthValidatorForCharSequence;
import com.torrerio.validator.TeleNumLengthValidatorForCharSequenceArray;
import com.torrerio.validator.TeleNumLengthValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {TeleNumLengthValidatorForCharSequence.class, TeleNumLengthValidatorForCharSequenceArray.class, TeleNumLengthValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TelephoneNumberLengthInRange {
    // Braced key resolved through ValidationMessages when a violation is reported.
    String message() default "{com.torrerio.validation.constraints.TelephoneNumberLengthInRange.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
