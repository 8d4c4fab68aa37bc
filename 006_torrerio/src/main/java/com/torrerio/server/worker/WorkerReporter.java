package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerReportingInfo;
import com.torrerio.server.master.WorkerMonitor;
import com.torrerio.server.rpc.Registry;

/**
 * Tells the host's WorkerMonitor that this worker is up, once its beans are exported and its HTTP
 * listener runs. RestartableWorkerProcess.start waits for this report.
 */
public class WorkerReporter implements Lifecycle {
    private Registry registry;
    private WorkerInfo workerInfo;

    @Override
    public void start() {
        WorkerReportingInfo reportingInfo = new WorkerReportingInfo();
        reportingInfo.info = workerInfo;
        registry.get("host", WorkerMonitor.class).report(reportingInfo);
    }

    @Override
    public void stop() {
    }

    public void setRegistry(Registry value) {
        this.registry = value;
    }

    public void setWorkerInfo(WorkerInfo value) {
        this.workerInfo = value;
    }
}
