/*
 * Data definition for types without extra parameters: it records the class given at construction
 * and returns the inherited defaultValue.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;

/**
 * 基础数据定义默认实现，用于实现无附加参数数据类型的默认定义
 *
 * @param <T> Java类型
 */
public class DefaultSingleDataDefinition<T> extends AbstractDataDefinition<T>
        implements ISingleDataDefinition<T> {

    private Class<T> type;

    public DefaultSingleDataDefinition(Class<T> type) {
        // Stored exactly as given; a null class is not rejected.
        this.type = type;
    }

    @Override
    public Class<T> getType() {
        return this.type;
    }

    @Override
    public T defaultValue() {
        return this.defaultValue;
    }
}
