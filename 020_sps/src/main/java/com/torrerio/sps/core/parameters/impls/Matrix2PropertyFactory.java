/*
 * Creates Matrix2Property instances for the Matrix2 data type from meta. Subclasses are reported
 * as supported, but the subtype is not used, so both overloads build the same kind of property.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.beans.Matrix2;

public class Matrix2PropertyFactory implements IDataPropertyFactory {
    @Override
    public Class<?> getDataType() {
        return Matrix2.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{Matrix2Property.class};
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {

        Matrix2Property property = new Matrix2Property();
        property.loadMeta(meta);

        return property;
    }

    @Override
    public IDataProperty createDataProperty(Class subType, IMetaObject meta) {
        // subType is ignored; the result depends only on meta.
        return createDataProperty(meta);
    }

    @Override
    public boolean isSupportedSubClass() {
        return true;
    }
}
