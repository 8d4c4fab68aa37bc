package com.torrerio.server.api;

/**
 * Ends a worker process; the master calls it on the worker over the remote registry.
 */
public interface WorkerTerminator {
    void terminate();
}
