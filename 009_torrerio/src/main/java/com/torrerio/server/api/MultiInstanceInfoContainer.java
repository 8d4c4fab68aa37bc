package com.torrerio.server.api;

/**
 * Knows which services can run as several instances, one in each worker process.
 */
public interface MultiInstanceInfoContainer {
    boolean supportMultiInstance(String serviceName);
}
