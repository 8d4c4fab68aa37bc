/*
 * Supplies data properties for values of com.torrerio.data.Enum and its subclasses. The
 * class-aware createDataProperty builds an SmEnumProperty for the concrete enum class it is given
 * and then fills it from the supplied meta object.
 */
package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.text.MessageFormat;

/**
 * Factory for properties whose value type is com.torrerio.data.Enum or any subclass of it.
 * Subclasses are accepted here because isSupportedSubClass returns true.
 */
public class SmEnumPropertyFactory implements IDataPropertyFactory {
    @Override
    public Class<?> getDataType() {
        return com.torrerio.data.Enum.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {

        return new Class[]{
                SmEnumProperty.class
        };
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject metaObject) {

        return null;
    }

    @Override
    public IDataProperty createDataProperty(Class aClass, IMetaObject iMetaObject) {
        // Rejects classes outside the Enum hierarchy before construction, so SmEnumProperty only
        // receives Enum types; passing String.class, for example, throws IllegalArgumentException
        // naming both classes.
        if (!(com.torrerio.data.Enum.class.isAssignableFrom(aClass))) {
            throw new IllegalArgumentException(MessageFormat.format("{0} is not a subType of {1}.", aClass, getDataType()));
        }
        SmEnumProperty property = new SmEnumProperty(aClass);
        // loadMeta runs after construction, so the property's settings come from the supplied meta
        // object rather than from defaults.
        property.loadMeta(iMetaObject);

        return property;
    }

    @Override
    public boolean isSupportedSubClass() {

        return true;
    }
}
