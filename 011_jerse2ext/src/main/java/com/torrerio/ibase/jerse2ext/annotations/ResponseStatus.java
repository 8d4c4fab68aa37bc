/*
 * Declares a method annotation kept at runtime that holds two integers.
 */
package com.torrerio.ibase.jerse2ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 约定，框架根据方法调用结果依据此参数设置响应状态码。<br/>
 * 成功响应以此处为准，错误状态码依据抛出异常定<br/>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseStatus {
    /**
     * Required, because it has no default.
     */
    int value();
    /**
     * Is 200 when omitted.
     */
    int on() default 200;
}
