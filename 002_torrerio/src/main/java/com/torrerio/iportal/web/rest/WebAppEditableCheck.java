/*
 * Runtime method annotation listing the portal app types that WebAppEditableCheckMethodInterceptor
 * checks for editability before the method runs.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.server.config.PortalAppType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法：调用前检查所列 web 应用类型是否可编辑
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebAppEditableCheck {
    // An empty list skips the check entirely.
    PortalAppType[] value();
}
