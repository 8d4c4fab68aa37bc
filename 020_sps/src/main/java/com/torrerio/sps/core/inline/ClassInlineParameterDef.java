/*
 * Describes an inline parameter whose value type is any class given at construction. It adds no
 * members and reports no property type, so a route through it ends at the value itself.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.parameters.IDataProperty;

import java.util.Objects;

class ClassInlineParameterDef<T> extends AbstractInlineParameterDef<T> {

    private Class<T> type;

    public ClassInlineParameterDef(Class<T> type) {
        Objects.requireNonNull(type);
        this.type = type;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    protected void initMembers() {
    }

    @Override
    public Class<? extends IDataProperty> getPropertyType() {
        return null;
    }
}
