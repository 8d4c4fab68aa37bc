/*
 * Collection input whose values come from an ICollectionValueProvider attached at run time.
 * getItem reads one entry through strict validation against the data property. isDataReady reports
 * whether the provider holds at least one entry and no non-null entry is unready.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.utils.ValueValidateUtils;

public class CollectionInputImpl<T> extends AbstractInput<T> implements ICollectionInput<T> {

    private ICollectionDataDefinition<T> dataDefinition;

    private ICollectionValueProvider<T> valueProvider;


    public CollectionInputImpl(String name, ICollectionDataDefinition<T> dataDefinition) {
        super(name);
        this.dataDefinition = dataDefinition;
    }

    @Override
    public T getItem(int index) {
        // Null comes back for no provider, a missing or unready entry, or one failing validation;
        // callers cannot tell these apart from each other.
        if (valueProvider == null) {
            return null;
        }
        ISingleValueProvider<T> value = valueProvider.getItem(index);
        if (value == null || !value.isReady()) {
            return null;
        }
        //按dataProperty对值做严格校验
        if (!ValueValidateUtils.strictValidateProvider(value, getDataDefinition().getDataProperty())) {
            return null;
        }
        return value.getValue();
    }

    @Override
    public ICollectionDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }

    @Override
    public boolean isDataReady() {
        if (valueProvider == null) {
            return false;
        }
        // An empty provider counts as not ready, even though no entry is unready.
        if (valueProvider.size() == 0) {
            return false;
        }
        for (int i = 0; i < valueProvider.size(); i++) {
            ISingleValueProvider<T> value = valueProvider.getItem(i);
            // Null entries are skipped: entries [ready, null] give true, while [ready, unready]
            // give false.
            if (value != null && !value.isReady()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ICollectionValueProvider<T> getValueProvider() {
        return valueProvider;
    }

    @Override
    public void setValueProvider(IValueProvider<T> valueProvider) {
        // Null detaches the provider; any provider that is not a collection provider throws
        // IllegalArgumentException.
        if (valueProvider == null) {
            this.valueProvider = null;
        } else if (valueProvider instanceof ICollectionValueProvider) {
            this.valueProvider = (ICollectionValueProvider) valueProvider;
        } else {
            throw new IllegalArgumentException("This type of valueProvider is not correct.");
        }
    }
}
