/*
 * Describes a collection by wrapping a single-item definition and a collection class. Type and
 * data property pass straight through to the item definition, while capacity and collection type
 * are kept here. Default values cannot be set at collection level.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;

public class CollectionDataDefinitionImpl<T> implements ICollectionDataDefinition<T> {

    private ISingleDataDefinition<T> itemDefinition;

    private Class<?> collectionType;

    /**
     * No size limit by default; setCapacity stores any int without checking it.
     */
    private int capacity = Integer.MAX_VALUE;

    public CollectionDataDefinitionImpl(ISingleDataDefinition<T> itemDef, Class collectionType) {
        itemDefinition = itemDef;
        this.collectionType = collectionType;
    }

    @Override
    public IDataDefinition<T> getItemDefinition() {
        return itemDefinition;
    }

    @Override
    public Class<?> getCollectionType() {
        return collectionType;
    }

    @Override
    public Class<T> getType() {
        // Reports the item type, not the collection class.
        return itemDefinition.getType();
    }


    @Override
    public int capacity() {
        return capacity;
    }

    @Override
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void setDefaultValue(T value) {
        // Throws on every call, whatever the value.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDataProperty(IDataProperty dataProperty) {
        // Stored on the item definition itself, so anything else holding that item definition sees
        // the same property.
        itemDefinition.setDataProperty(dataProperty);
    }

    @Override
    public IDataProperty getDataProperty() {
        return itemDefinition.getDataProperty();
    }
}
