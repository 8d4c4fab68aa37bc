/*
 * Holds the repeated InputDef annotations of one parameter, kept at runtime so they can be read
 * together.
 */
package com.torrerio.sps.impl.annotated.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 重复标注的 {@link InputDef} 的容器注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface InputDefs {

    InputDef[] value();

}
