package com.torrerio.services.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模板注解。
 * <p>
 * 可以使用此注解为目录中的资源设定模板。
 * </p>
 * <p>
 * 使用场景：
 * <ul>
 * <li>指定某个资源的默认响应模板。</li>
 * </ul>
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Template {
    /**
     * @return 模板名称。
     */
    String name();

    /**
     * @return 模板类型，默认为 freemarker。
     */
    String type() default "freemarker";
}
