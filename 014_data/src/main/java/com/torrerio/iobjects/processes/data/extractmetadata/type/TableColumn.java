/*
 * Marks a field with column settings that reflection can read at runtime, because retention is
 * RUNTIME and only fields may carry it. Unset elements default to no primary key or uniqueness, an
 * empty type and default value, index -1, length 255 and not nullable.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableColumn {
    /**
     * 主键
     * 
     * @return
     */
    boolean primaryKey() default false;

    /**
     * 唯一
     * 
     * @return
     */
    boolean unique() default false;

    /**
     * 字段类型
     * 
     * @return
     */
    String type() default "";

    /**
     * 字段在表中的顺序
     * 
     * @return
     */
    int index() default -1;

    /**
     * 字段长度
     * 
     * @return
     */
    int length() default 255;

    /**
     * 是否可以为空
     * 
     * @return
     */
    boolean nullable() default false;

    /**
     * 字段有默认值
     * 
     * @return
     */
    String fieldDefaultValue() default "";
}
