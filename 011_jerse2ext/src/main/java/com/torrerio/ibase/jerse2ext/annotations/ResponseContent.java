/*
 * Declares a method annotation kept at runtime that carries one class.
 */
package com.torrerio.ibase.jerse2ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 约定，用于方法标注，以设定指定返回内容类型
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseContent {
    /**
     * Has no default, so each use must name a class.
     */
    Class<?> value();
}
