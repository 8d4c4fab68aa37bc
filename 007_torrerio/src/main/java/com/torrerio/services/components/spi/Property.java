/*
 * A runtime-retained annotation that ties a configuration-class method or field to a named
 * property, so reflection can read propertyName at run time.
 */
package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记配置类中与某个配置属性对应的方法，propertyName 为属性名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Property {

    String propertyName();
}
