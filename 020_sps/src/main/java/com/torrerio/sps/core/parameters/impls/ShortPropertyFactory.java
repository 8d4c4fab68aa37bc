/*
 * Creates ShortProperty instances for the Short data type. Each new property is loaded from the
 * given meta object before it is returned, so its bounds and intervals are already set.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

public class ShortPropertyFactory implements IDataPropertyFactory {
    @Override
    public Class getDataType() {
        return Short.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{ShortProperty.class};
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        ShortProperty property = new ShortProperty();
        property.loadMeta(meta);
        return property;
    }
}
