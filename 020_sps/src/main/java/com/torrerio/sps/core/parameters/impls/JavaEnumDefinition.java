/*
 * Enum definition built from a Java enum class. A null or non-enum class throws
 * IllegalArgumentException before any other work. The items come from JavaEnumUtils, and the first
 * item becomes the default.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.JavaEnumUtils;
import com.torrerio.sps.core.Optional;

import java.util.Arrays;

/**
 * @Description: 基础枚举类型
 */
public class JavaEnumDefinition<T extends Enum> extends AbstractEnumDefinition {

    public JavaEnumDefinition(Class type) {
        super(Optional.ofNullable(type)
                      .filter(Enum.class::isAssignableFrom)
                      .orElseThrow(IllegalArgumentException::new));
        this.items = Arrays.asList(JavaEnumUtils.getEnumItems(type));
        //默认值
        if (this.items.size() > 0) {
            this.defaultValue = this.items.get(0);
        }
    }
}
