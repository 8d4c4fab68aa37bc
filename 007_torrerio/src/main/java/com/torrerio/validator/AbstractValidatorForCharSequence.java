/*
 * Abstract base that binds a constraint annotation to CharSequence values. Its initialize ignores
 * the annotation, so subclasses hold no per-annotation state and supply only isValid.
 */
package com.torrerio.validator;

import java.lang.annotation.Annotation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class AbstractValidatorForCharSequence<A extends Annotation> implements ConstraintValidator<A, CharSequence> {
    @Override
    public void initialize(A constraintAnnotation){
    }

    @Override
    public abstract boolean isValid(final CharSequence inputString,
                                    final ConstraintValidatorContext constraintValidatorContext);

}
