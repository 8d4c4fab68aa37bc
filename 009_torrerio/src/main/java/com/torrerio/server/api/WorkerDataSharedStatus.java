package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;

/**
 * The status of the data each worker shares with the master, by worker id.
 */
public interface WorkerDataSharedStatus {
    boolean initStatus(String workerId, WorkerDataSharedStatusParams status);

    WorkerDataSharedStatusParams getStatus(String workerId);

    boolean updateStatus(String workerId, WorkerDataSharedStatusParams params);
}
