/*
 * Declares reading and updating the shared-storage configuration and removing one provider's
 * directory mapping; an update may throw illegal-state or illegal-argument exceptions.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.SharedStorageConfig;

public interface SharedStorageConfigComponent {
    SharedStorageConfig getSharedStorageConfig();

    boolean updateSharedStorageConfig(SharedStorageConfig sharedStorageConfig) throws IllegalStateException,IllegalArgumentException;

    boolean deleteSharedDirMapping(String providerId);
}
