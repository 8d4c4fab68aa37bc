/*
 * Runtime-visible type annotation that tags a service class with its service interface type and
 * component type. It also states whether filtering covers only the methods the class itself
 * declares, which is the default.
 */
package com.torrerio.services.components.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClusterServiceFilterType {

    /**
     * @return 服务接口类型
     */
    String interfaceType();

    /**
     * @return 组件接口类型
     */
    String componentType();

    /**
     * 此服务类是否仅过滤该服务类中声明的方法(非继承的方法)
     */
    boolean filterOnlyDeclared() default true;
}
