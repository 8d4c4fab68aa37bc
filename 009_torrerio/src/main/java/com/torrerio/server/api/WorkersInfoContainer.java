/*
 * A single-method interface that returns WorkerInfo records as a list.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.WorkerInfo;

import java.util.List;

/**
 * 列出本机的工作进程。
 */
public interface WorkersInfoContainer {
    List<WorkerInfo> getWorkers();
}
