/*
 * Runtime annotation on a type or method that declares a process by name, with version data and a
 * handler class for its variable context.
 */
package com.torrerio.sps.impl.annotated.annotation;

import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.impls.EmptyProcessVariableContextHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ProcessDef {

    String name();

    String caption() default "";

    String description() default "";

    // Both versions are doubles that default to 1.0, so any comparison between them is
    // floating-point.
    double version() default 1.0;

    double compatibleVersion() default 1.0;

    boolean isDeprecated() default false;

    // EmptyProcessVariableContextHandler applies unless another handler class is given.
    Class<? extends IProcessVariableContextHandler> variableHandler() default EmptyProcessVariableContextHandler.class;
}
