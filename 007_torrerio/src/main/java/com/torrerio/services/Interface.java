/*
 * Runtime-retained class annotation that declares which component types an interface
 * implementation uses; by default the list is empty and both flags are true.
 */
package com.torrerio.services;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注服务接口实现类所需的组件：组件类型、是否可以没有、是否可以有多个。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Interface {

    Class<?>[] componentTypes() default {};

    boolean optional() default true;

    boolean multiple() default true;
}
