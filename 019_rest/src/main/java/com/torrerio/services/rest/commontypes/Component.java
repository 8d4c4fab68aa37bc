/*
 * Runtime-visible annotation giving a resource component a name, empty by default, and the
 * interface it implements.
 */
package com.torrerio.services.rest.commontypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Component {
    /**
     * 资源组件对象的名称
     */
    public String name() default "";

    public Class interfaceClass();
}
