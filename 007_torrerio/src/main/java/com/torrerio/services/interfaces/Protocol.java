/*
 * Annotation kept at runtime on types, naming the service protocols they provide so the names can
 * be read through reflection.
 */
package com.torrerio.services.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标明服务接口（或服务实现）所提供的服务协议名称，如 "WMS"、"WFS"、"Rest"。
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Protocol {
    String[] names();
}
