/*
 * Creates data properties for one data type from metadata. By default subtypes are unsupported:
 * the subtype list falls back to the plain one and subtype creation returns null.
 */
package com.torrerio.sps.core.parameters;

public interface IDataPropertyFactory {
    Class<?> getDataType();

    Class<? extends IDataProperty>[] getSupportedPropertyTypes();

    default Class<? extends IDataProperty>[] getSupportedPropertyTypes(Class subType) {
        return getSupportedPropertyTypes();
    }

    IDataProperty createDataProperty(IMetaObject json);

    default IDataProperty createDataProperty(Class subType, IMetaObject json) {
        return null;
    }

    default IMetaObject getMeta(IDataProperty property) {
        return property != null ? property.getMeta() : null;
    }

    default boolean isSupportedSubClass() {
        return false;
    }
}
