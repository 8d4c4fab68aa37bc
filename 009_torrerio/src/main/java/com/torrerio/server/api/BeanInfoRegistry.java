package com.torrerio.server.api;

import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;

/**
 * Where a worker registers the beans it offers to the master.
 */
public interface BeanInfoRegistry {
    void add(BeanInstanceRegistryInfo info);
}
