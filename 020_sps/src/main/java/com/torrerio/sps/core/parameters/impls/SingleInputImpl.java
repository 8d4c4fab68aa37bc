/*
 * Binds a named input to a single-value data definition. It accepts only single value providers
 * whose definition that definition accepts. isDataReady reports true only while such a provider is
 * set and reports itself ready.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;

public class SingleInputImpl<T> extends AbstractInput<T> implements ISingleInput<T> {

    private ISingleDataDefinition<T> dataDefinition;
    private ISingleValueProvider<T> valueProvider;

    public SingleInputImpl(String name, ISingleDataDefinition dataDefinition) {
        super(name);
        this.dataDefinition = dataDefinition;
    }

    @Override
    public ISingleDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }

    @Override
    public boolean isDataReady() {
        if (valueProvider != null && valueProvider.isReady()) return true;
        return false;
    }

    @Override
    public ISingleValueProvider<T> getValueProvider() {
        return valueProvider;
    }

    @Override
    public void setValueProvider(IValueProvider<T> valueProvider) {
        // Passing null clears the provider. A rejected provider throws an exception and leaves the
        // previous provider in place.
        if (valueProvider == null)
            this.valueProvider = null;
        else {
            if (!(valueProvider instanceof ISingleValueProvider)) {
                throw new IllegalArgumentException("This type of valueProvider is not correct.");
            }
            // Acceptability is decided by this input's definition against the provider's
            // definition, so dataDefinition must not be null when a provider is set.
            if (dataDefinition.isAcceptable((ISingleDataDefinition<T>) valueProvider.getDataDefinition())) {
                this.valueProvider = (ISingleValueProvider<T>) valueProvider;
            } else {
                throw new IllegalArgumentException("This value of type field of valueProvider is not correct.");
            }
        }
    }
}
