package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerInfo;

/**
 * Told each time a worker reports its status to the WorkerMonitor.
 */
public interface WorkerMoniterListener {
    void reported(WorkerInfo info);
}
