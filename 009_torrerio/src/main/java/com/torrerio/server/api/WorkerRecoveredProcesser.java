package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Told when a worker that exited abnormally was restarted.
 */
public interface WorkerRecoveredProcesser {
    void processRecovered(WorkerId workerId);
}
