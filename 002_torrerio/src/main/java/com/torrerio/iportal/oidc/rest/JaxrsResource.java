package com.torrerio.iportal.oidc.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记为jaxrs资源类注解，应用于需要被ResourceConfig注册的JaxRs资源类。
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JaxrsResource {
}
