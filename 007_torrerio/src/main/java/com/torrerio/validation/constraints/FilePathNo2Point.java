/*
 * Constraint that attaches three validators, one per accepted element shape; the annotation itself
 * holds no rule and no parameters, so changing what counts as valid means changing the validator
 * classes.
 */
package com.torrerio.validation.constraints;

import com.torrerio.validator.FilePathNo2PointValidatorForCharSequence;
import com.torrerio.validator.FilePathNo2PointValidatorForCharSequenceArray;
import com.torrerio.validator.FilePathNo2PointValidatorForCharSequenceCollection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = {FilePathNo2PointValidatorForCharSequence.class, FilePathNo2PointValidatorForCharSequenceArray.class, FilePathNo2PointValidatorForCharSequenceCollection.class})
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FilePathNo2Point {
    String message() default "{com.torrerio.validation.constraints.FilePathNo2Point.message}";

    // An empty groups array places the check in the Default group; listing groups makes it run
    // only when those groups are validated.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
