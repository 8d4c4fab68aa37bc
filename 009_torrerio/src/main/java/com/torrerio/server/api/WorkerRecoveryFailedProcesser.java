package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

/**
 * Told when a worker that exited abnormally could not be restarted.
 */
public interface WorkerRecoveryFailedProcesser {
    void processRecoveryFailed(WorkerStartParam param, Exception e);
}
