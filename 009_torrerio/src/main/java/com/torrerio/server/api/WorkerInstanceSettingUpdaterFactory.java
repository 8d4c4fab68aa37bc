package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Gives the instances-setting updater of a worker.
 */
public interface WorkerInstanceSettingUpdaterFactory {
    InstancesSettingUpdater get(WorkerId workerId);
}
