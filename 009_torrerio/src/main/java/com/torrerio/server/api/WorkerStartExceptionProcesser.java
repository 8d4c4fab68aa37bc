package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerStartParam;

/**
 * Told when a worker process could not be started.
 */
public interface WorkerStartExceptionProcesser {
    void process(WorkerStartParam param, Exception e);
}
