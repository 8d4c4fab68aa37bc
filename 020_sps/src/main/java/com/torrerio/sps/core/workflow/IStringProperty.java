/*
 * A data property whose values are strings of a named string type.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.IDataProperty;

public interface IStringProperty extends IDataProperty {

    String getStringType();

    @Override
    default boolean validateValue(Object value) {
        // todo: 验证字符串属性的值
        return true;
    }
}
