package com.torrerio.server.api;

public interface WorkerStartedProcesser {
}
