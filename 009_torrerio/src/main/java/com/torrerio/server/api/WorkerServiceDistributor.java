package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerId;

/**
 * Keeps, per request path, the services the workers publish there.
 */
public interface WorkerServiceDistributor {
    void add(String requestPath, WorkerId workerId, HttpService httpService);

    void remove(String[] requestPath);

    void remove(String requestPath, WorkerId workerId, HttpService httpService);
}
