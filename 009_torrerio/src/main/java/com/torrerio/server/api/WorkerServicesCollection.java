package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

/**
 * Told which services a worker has published or withdrawn, with the configuration sequence they
 * were built from.
 */
public interface WorkerServicesCollection {
    void addService(WorkerId workerID, String serviceName, Sequence serviceSequence);

    void removeService(WorkerId workerID, String serviceName, Sequence sequence);
}
