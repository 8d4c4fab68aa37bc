package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Told when a worker process exited without being asked to.
 */
public interface WorkerExitedAbnormalProcesser {
    void processExitedAbnormal(WorkerId workerId);
}
