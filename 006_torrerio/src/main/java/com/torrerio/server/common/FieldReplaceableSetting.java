/*
 * Reads and writes one String field reflectively for a replaceable setting. A null field value
 * reads back as null.
 */
package com.torrerio.server.common;

import java.lang.reflect.Field;

/**
 * A replaceable setting held in a String field of the configuration class.
 */
public class FieldReplaceableSetting extends ReplaceableSetting {
    private final Field field;

    public FieldReplaceableSetting(Class<?> clz, Field field, String propertyName) {
        super(clz, propertyName);
        this.field = field;
        // Made accessible once here so that private fields, including those declared in
        // superclasses, can be read and set.
        this.field.setAccessible(true);
    }

    @Override
    protected void doSetValue(Object config, String stringToSet) throws IllegalAccessException {
        field.set(config, stringToSet);
    }

    @Override
    protected String doGetValue(Object config) throws IllegalAccessException {
        Object value = field.get(config);
        return value == null ? null : value.toString();
    }

    @Override
    public ReplaceableSetting copy() {
        // The copy reuses the same Field object, which is already accessible.
        return new FieldReplaceableSetting(clz, field, getPropertyName());
    }
}
