package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;

/**
 * Takes a new setting of the service instances (on the master, or in a worker).
 */
public interface InstancesSettingUpdater {
    void update(InstancesSetting setting);
}
