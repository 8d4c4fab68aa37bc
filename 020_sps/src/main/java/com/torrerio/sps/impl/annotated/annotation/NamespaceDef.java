/*
 * Runtime annotation on a type or method that names a namespace and the resource keys for its
 * localized title and description.
 */
package com.torrerio.sps.impl.annotated.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface NamespaceDef {
    String namespace();  // namespace 对应的英文名称

    String title();     // 国际化资源文件对应的 namespace

    String description();   // 国际化资源文件对应的namespace_description
}
