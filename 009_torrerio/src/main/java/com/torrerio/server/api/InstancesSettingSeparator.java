package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.WorkerId;

/**
 * Splits the service instances of a setting among the workers.
 */
public interface InstancesSettingSeparator {
    /** Assigns the instances of the setting to the workers; the setting is kept for reassign. */
    InstancesSettingAssignResult separate(InstancesSetting setting, WorkerId[] workerIds);

    /** Assigns the instances of the setting last separated to the given workers. */
    InstancesSettingAssignResult reassign(WorkerId[] workerIds);
}
