/*
 * Binds Integer to IntegerProperty for the factory manager and builds a new property from the
 * given metadata on each request.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * @Description: Integer 类型的属性描述-创建器
 */
public class IntegerPropertyFactory implements IDataPropertyFactory {

    @Override
    public Class<?> getDataType() {
        return Integer.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{ IntegerProperty.class };
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        // The metadata goes straight to loadMeta, so null handling is whatever NumberProperty
        // does.
        IntegerProperty property = new IntegerProperty();
        property.loadMeta(meta);
        return property;
    }
}
