package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * What a worker reports about itself to the master's WorkerMonitor.
 */
public class WorkerReportingInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public WorkerInfo info;
}
