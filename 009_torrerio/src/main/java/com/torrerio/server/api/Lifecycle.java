package com.torrerio.server.api;

/**
 * A bean the master or worker context starts after it is built and stops when it closes.
 */
public interface Lifecycle {
    void start();

    void stop();
}
