/*
 * Wraps a list of shared directory path mappings; the public field is also reachable through the
 * getter and setter, and it stays null until set.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SharedStorageConfig {
    public List<SharedDirPathMapping> sharedDirPathMappings;

    public SharedStorageConfig() {
    }

    public List<SharedDirPathMapping> getSharedDirPathMappings() {
        return sharedDirPathMappings;
    }

    public void setSharedDirPathMappings(List<SharedDirPathMapping> sharedDirPathMappings) {
        this.sharedDirPathMappings = sharedDirPathMappings;
    }
}
