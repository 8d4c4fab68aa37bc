/*
 * Marks classes with the license modules they need; run-time retention lets reflection read the
 * list.
 */
package com.torrerio.services.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标明处理器需要的许可模块，许可中有其中之一时才可用。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LicenseRequirement {
    String[] value();
}
