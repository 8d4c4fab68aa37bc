/*
 * Binds java.util.Date to DateProperty for the factory manager and builds a new DateProperty from
 * the given metadata on each request.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.util.Date;

/**
 * @Description: Date 类型的属性描述-创建器
 */
public class DatePropertyFactory implements IDataPropertyFactory {

    @Override
    public Class<?> getDataType() {
        return Date.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{ DateProperty.class };
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject info) {
        // Null or empty info leaves the new property with its defaults, because loadMeta returns
        // early.
        DateProperty prop = new DateProperty();
        prop.loadMeta(info);
        return prop;
    }
}
