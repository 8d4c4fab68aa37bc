package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;

/**
 * Gives the current setting of the service instances.
 */
public interface InstancesSettingProvider {
    InstancesSetting getInstancesSetting();
}
