package com.torrerio.server.api;

import java.util.List;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Told before workers are terminated.
 */
public interface WorkerStoppingProcesser {
    void processStopping(List<WorkerId> workerIds);
}
