/*
 * Decides whether an edge leaving a data item passes by applying an IFilter to that item's current
 * value, or to every element when the value is a collection.
 */
package com.torrerio.sps.core.executor;

import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;

public class DefaultDataItemEdgeFilter implements NodeEdgeFilter {
    private IFilter filter;
    private IDataItem fromDataItem;

    public DefaultDataItemEdgeFilter(IFilter filter, IDataItem fromDataItem) {
        this.filter = filter;
        this.fromDataItem = fromDataItem;
    }

    @Override
    public boolean filter() {
        IValueProvider valueProvider = fromDataItem.getValueProvider();
        if (valueProvider instanceof ISingleValueProvider) {
            return filter.filter(((ISingleValueProvider) valueProvider).getValue());
        } else {
            // A null provider is not an ISingleValueProvider, so it reaches this branch, and the
            // null check below rejects the edge.
            ICollectionValueProvider provider = (ICollectionValueProvider) valueProvider;
            if (provider == null) {
                return false;
            }
            // A collection provider on a single-valued definition is rejected outright.
            if (fromDataItem.getDataDefinition() instanceof ISingleDataDefinition){
                return false;
            }else{
                // Every element must be present and accepted, and an empty collection passes. For
                // example, values [3, 7] with a filter that rejects 7 fail at index 1.
                int size = provider.size();
                for (int index = 0; index < size; index++) {
                    ISingleValueProvider item = provider.getItem(index);
                    if (item == null){
                        return false;
                    }
                    if (!filter.filter(item.getValue())){
                        return false;
                    }
                }
                return true;
            }

        }
    }
}
