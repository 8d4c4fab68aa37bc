package com.torrerio.services.security.storages;

/**
 * Told when a storage sees its data changed by someone else.
 */
public interface StorageStatusListener {
    void onStorageStatusChanged();
}
