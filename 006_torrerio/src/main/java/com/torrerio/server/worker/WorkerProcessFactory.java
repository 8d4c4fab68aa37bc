package com.torrerio.server.worker;

import com.torrerio.services.util.Factory;

/**
 * Gives WorkerLifecycleManager a new WorkerProcess watcher for each worker start.
 */
public class WorkerProcessFactory implements Factory<WorkerProcess> {
    @Override
    public WorkerProcess create() {
        return new WorkerProcess();
    }
}
