/*
 * Mutable list of single-value providers for a collection. Providers are added only when the
 * collection definition's isAcceptable allows their type. Raw values are wrapped into
 * ConstantValueProvider first. Lookups and removals by value compare by reference.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CollectionValueProviderImpl<T> implements ICollectionValueProvider<T> {

    private ICollectionDataDefinition dataDefinition;
    private List<ISingleValueProvider<T>> items;

    public CollectionValueProviderImpl(ICollectionDataDefinition<T> dataDef) {
        dataDefinition = dataDef;
        items = new ArrayList<>();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void addItem(ISingleValueProvider<T> item) {
        // Null or unacceptable providers are dropped without error.
        if (item == null || !dataDefinition.isAcceptable(item.getDataDefinition().getType())) {
            return;
        }
        items.add(item);
    }

    @Override
    public void addItem(T value) {
        if (value == null || !dataDefinition.isAcceptable(value.getClass())) {
            return;
        }
        // Wraps the raw value with the item definition; the wrapper then passes the type check
        // again in addItem(provider).
        addItem(new ConstantValueProvider<>((ISingleDataDefinition) this.getDataDefinition().getItemDefinition(), value));
    }

    @Override
    public void removeItem(ISingleValueProvider<T> item) {
        // Uses equals and removes only the first matching provider.
        items.remove(item);
    }

    @Override
    public void removeItem(T value) {
        // Indexes are gathered first and removed from the highest down, so earlier removals do not
        // shift later targets; matches at 1 and 3 remove 3, then 1.
        ArrayList<Integer> removeIndexs = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Reference comparison: a null argument removes entries whose value is null, and an
            // equal but distinct object removes nothing.
            if (items.get(i).getValue() == value) {
                removeIndexs.add(i);
            }
        }
        for (int i = removeIndexs.size() - 1; i >= 0; i--) {
            items.remove((int) removeIndexs.get(i));
        }
    }

    @Override
    public int indexOf(T value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOf(ISingleValueProvider<T> item) {
        return items.indexOf(item);
    }

    @Override
    public ISingleValueProvider<T> getItem(int index) {
        // An index outside 0..size()-1 throws from the list.
        return items.get(index);
    }

    @Override
    public ICollectionDataDefinition<T> getDataDefinition() {
        return dataDefinition;
    }
}
