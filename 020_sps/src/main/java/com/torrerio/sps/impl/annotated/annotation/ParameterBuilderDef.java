/*
 * Runtime annotation on a parameter or field that names an AnnotatedParameterBuilder
 * implementation class for that element.
 */
package com.torrerio.sps.impl.annotated.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ParameterBuilderDef {
    Class<? extends AnnotatedParameterBuilder> value();
}
