/*
 * Runtime annotation that describes one input on a method parameter. A parameter may carry
 * several, and they are then wrapped in InputDefs.
 */
package com.torrerio.sps.impl.annotated.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Repeatable(value = InputDefs.class)
public @interface InputDef {

    String name();

    String caption() default "";

    String description() default "";

    String defaultValue() default "";

    String[] meta() default {};

    String jsonMeta() default "";

    /**
     * Inputs are required and asynchronizable unless stated otherwise.
     */
    boolean isRequired() default true;

    Class<?> dataType() default Object.class;

    String dataBinding() default "";

    boolean asynchronizable() default true;

    /**
     * The default is the LockDataProvider interface itself rather than an implementation.
     */
    Class<? extends LockDataProvider> lockDataProvider() default LockDataProvider.class;
}
