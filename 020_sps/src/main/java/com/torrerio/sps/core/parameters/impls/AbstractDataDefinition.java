/*
 * Base for data definitions. It holds the attached data property and a default value, and it
 * guards that default so that only null or an instance matching the subclass's getType() is ever
 * stored.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.ClassUtils;

/**
 * 功能描述：参数定义的抽象类
 *
 */
public abstract class AbstractDataDefinition<T> implements IDataDefinition<T> {
    private IDataProperty dataProperty;

    protected T defaultValue = null;

    @Override
    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(T value) {
        if (value != null) {
            // A non-null value whose runtime class is neither getType() nor assignable to it is
            // dropped without error, and the previous default stays in place.
            if (ClassUtils.isSameClass(this.getType(), value.getClass())
                    || this.getType().isAssignableFrom(value.getClass())) {
                defaultValue = value;
            }
        } else {
            // Null is accepted unconditionally and clears the default.
            defaultValue = value;
        }
    }

    @Override
    public void setDataProperty(IDataProperty dataProperty) {
        this.dataProperty = dataProperty;
    }

    @Override
    public IDataProperty getDataProperty() {
        return dataProperty;
    }
}
