/*
 * Declares a parameter annotation kept at runtime, so reflection can read its list of name and
 * value pairs.
 */
package com.torrerio.ibase.jerse2ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 约定，用于参数标注，此标注使框架不解析标注参数为JSON，而是拆解为N个单独的加到query中，以实现GET请求<br/>
 * 此标注只能作用于GET请求
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonQueries {
    /**
     * Both members lack defaults, so each entry must give a name and a value.
     */
    public @interface Default {
        String name();
        String value();
    }

    /**
     * Defaults to an empty array, so the annotation may appear with no entries.
     */
    Default[] value() default {};
}
