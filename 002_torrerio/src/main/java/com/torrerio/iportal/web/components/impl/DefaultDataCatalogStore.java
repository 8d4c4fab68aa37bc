/*
 * Combines several DynamicDataStore instances behind the same interface. Import, update and timed
 * find go to the first store in list order whose support accepts the type, and they return null or
 * an empty map when none does. Remove is sent to every store, while isValid and support are true
 * if any store says so. setDataStores must run before any other method, since the list starts
 * null. Find without a timeout is unsupported and select always returns null.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.components.DynamicDataStore;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

public class DefaultDataCatalogStore implements DynamicDataStore {
    private List<DynamicDataStore> dataStores;

    public void setDataStores(List<DynamicDataStore> dataStores) {
        // Copies the given list, so later changes to the caller's list do not change routing.
        this.dataStores = Lists.newArrayList(dataStores);
    }


    @Override
    public String importData(DataItem srcItem) {
        Optional<DynamicDataStore> findSupportingStore = findSupportingStore(srcItem.type);
        return findSupportingStore.isPresent() ? findSupportingStore.get().importData(srcItem) : null;
    }

    @Override
    public String update(DataItem srcItem) {
        Optional<DynamicDataStore> findSupportingStore = findSupportingStore(srcItem.type);
        return findSupportingStore.isPresent() ? findSupportingStore.get().update(srcItem) : null;
    }

    @Override
    public Map<DynamicDataStoreType, String> find(int dataId, DataItem.DataItemType type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<DynamicDataStoreType, String> find(int dataId, DataItem.DataItemType type, int timeoutSeconds) throws TimeoutException, InterruptedException {
        Optional<DynamicDataStore> findSupportingStore = findSupportingStore(type);
        return findSupportingStore.isPresent() ? findSupportingStore.get().find(dataId, type, timeoutSeconds) : Collections.emptyMap();
    }

    @Override
    public void remove(int dataId) {
        // Every store gets the removal, whether or not it supports the item's type.
        dataStores.stream().forEach(store -> store.remove(dataId));
    }

    @Override
    public boolean isValid() {
        return dataStores.stream().anyMatch(DynamicDataStore::isValid);
    }

    @Override
    public boolean support(DataItem.DataItemType dataItemType) {
        return dataStores.stream().anyMatch(store -> store.support(dataItemType));
    }

    @Override
    public String select() {
        return null;
    }

    /**
     * List order decides precedence when several stores support the same type.
     */
    private Optional<DynamicDataStore> findSupportingStore(DataItem.DataItemType type) {
        return dataStores.stream().filter(store -> store.support(type)).findFirst();
    }

}
