package com.torrerio.server.api;

public interface Lifecycle {
    void start();
}
