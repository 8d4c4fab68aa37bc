/*
 * Binds Double to DoubleProperty for the factory manager and builds a new property from the given
 * metadata on each request.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * @Description: Double 类型的属性描述-创建器
 */
public class DoublePropertyFactory implements IDataPropertyFactory {

    @Override
    public Class<?> getDataType() {
        return Double.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{ DoubleProperty.class };
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        // The metadata goes straight to loadMeta, so handling of null or empty metadata is
        // whatever NumberProperty does.
        DoubleProperty property = new DoubleProperty();
        property.loadMeta(meta);
        return property;
    }
}
