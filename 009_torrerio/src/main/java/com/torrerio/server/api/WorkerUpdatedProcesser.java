package com.torrerio.server.api;

import java.util.List;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Told the workers that are running and available now.
 */
public interface WorkerUpdatedProcesser {
    void processAvailableWorkerUpdated(List<WorkerId> workerIds);
}
