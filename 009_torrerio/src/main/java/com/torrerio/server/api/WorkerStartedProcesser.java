package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

/**
 * Told when a worker process has started (again).
 */
public interface WorkerStartedProcesser {
    void processStarted(WorkerStartParam param);
}
