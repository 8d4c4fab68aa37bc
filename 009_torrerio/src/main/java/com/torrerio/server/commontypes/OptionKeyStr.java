/*
 * The annotation is kept at run time, so its str value can be read through reflection from the
 * annotated field.
 */
package com.torrerio.server.commontypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JVM 参数字段对应的命令行选项前缀，如 -Xmx。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptionKeyStr {
    String str();
}
