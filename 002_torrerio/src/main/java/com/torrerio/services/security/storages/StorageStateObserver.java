package com.torrerio.services.security.storages;

/**
 * A storage that reports changes of its data to listeners.
 */
public interface StorageStateObserver {
    void addStorageListener(StorageStatusListener storageListener);
}
