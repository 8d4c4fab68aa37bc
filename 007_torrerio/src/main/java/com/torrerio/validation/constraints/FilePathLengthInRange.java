/*
 * Declares a Bean Validation constraint without logic of its own: each listed validator handles
 * one element shape (CharSequence, array or collection), and the provider dispatches on the
 * annotated type, failing with UnexpectedTypeException for any other.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.FilePathLengthInRangeValidatorForCharSequence;
import com.torrerio.validator.FilePathLengthInRangeValidatorForCharSequenceArray;
import com.torrerio.validator.FilePathLengthInRangeValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * RUNTIME retention is required for the provider to read the annotation by reflection; Documented
 * only adds it to generated Javadoc.
 */
@Documented
@Constraint(validatedBy = {FilePathLengthInRangeValidatorForCharSequence.class, FilePathLengthInRangeValidatorForCharSequenceArray.class, FilePathLengthInRangeValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FilePathLengthInRange {
    String message() default "{com.torrerio.validation.constraints.FilePathLengthInRange.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
