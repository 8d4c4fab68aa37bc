package com.torrerio.services.security.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;

/**
 * Creates the security {@link Storage} for a storage setting.
 */
public interface StorageFactory {
    Storage newInstance(SecurityInfoStorageSetting setting) throws ConnectionException;
}
