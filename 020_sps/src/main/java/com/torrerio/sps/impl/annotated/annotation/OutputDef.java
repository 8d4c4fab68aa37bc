/*
 * Runtime annotation on a method that describes one named output and where its value is taken
 * from. A method may declare several, which are gathered into OutputDefs.
 */
package com.torrerio.sps.impl.annotated.annotation;

import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.impls.EmptyInputBinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(value = OutputDefs.class)
public @interface OutputDef {

    String name();

    String caption() default "";

    String description() default "";

    OutputSourceType outputSourceType() default OutputSourceType.RETURN;

    int outputSource() default -1;

    /**
     * By default no inputs are listed and EmptyInputBinder is the binder class.
     */
    String[] bindInputs() default {};

    Class<? extends IInputBinder> binder() default EmptyInputBinder.class;

    Class<?> dataType() default Object.class;

    String[] meta() default {};

    String jsonMeta() default "";

    boolean nullable() default false;

    /**
     * CREATE is the default; the OutputMode values are bit flags.
     */
    OutputMode outputMode() default OutputMode.CREATE;
}
