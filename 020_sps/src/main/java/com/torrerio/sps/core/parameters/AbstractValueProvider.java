/*
 * Template for single-value providers: subclasses supply the raw value and getValue passes it
 * through the data property's preHandle when one exists.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.Optional;

public abstract class AbstractValueProvider<T> implements ISingleValueProvider<T> {

    protected abstract T innerGetValue();

    @Override
    public final T getValue() {
        Object value = innerGetValue();
        return (T) Optional.ofNullable(getDataDefinition())
                .map(IDataDefinition::getDataProperty)
                .map(property -> property.preHandle(value))
                .orElse(value);
    }
}
