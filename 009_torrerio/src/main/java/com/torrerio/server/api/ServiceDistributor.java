package com.torrerio.server.api;

/**
 * Publishes a service under a request path, and withdraws it.
 */
public interface ServiceDistributor {
    void add(String path, HttpService service);
    void remove(String path);
}
