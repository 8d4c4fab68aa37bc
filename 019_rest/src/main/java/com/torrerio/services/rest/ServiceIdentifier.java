package com.torrerio.services.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * REST 服务标识注解类。
 * <p>
 * 对于 REST 服务的方法，可以在其 Class 类上使用 ServiceIdentifier 注解， 指定该服务的名称以及实现类。
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceIdentifier {

    /**
     * @return 服务名称
     */
    String name() default "";

    /**
     * @return 服务实现类
     */
    Class impl();
}
