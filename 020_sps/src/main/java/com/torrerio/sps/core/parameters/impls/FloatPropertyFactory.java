/*
 * Binds Float to FloatProperty for the factory manager and builds a new property from the given
 * metadata on each request.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * @Description: Float 类型的属性描述-创建器
 */
public class FloatPropertyFactory implements IDataPropertyFactory {

    @Override
    public Class<?> getDataType() {
        return Float.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{ FloatProperty.class };
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        // The metadata goes straight to loadMeta, so null handling is whatever NumberProperty
        // does.
        FloatProperty property = new FloatProperty();
        property.loadMeta(meta);
        return property;
    }
}
