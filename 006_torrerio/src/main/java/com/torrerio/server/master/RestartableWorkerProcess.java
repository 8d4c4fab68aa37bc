/*
 * Holds what is needed to launch one worker: start parameters, a starter, a monitor and a process
 * factory. Each builder setter returns this, and all of them must be called before start. start
 * creates a fresh WorkerProcess, launches it and waits for the worker to report. This object
 * registers itself on the process, so exit and lost-control events pass through it to its own
 * listeners.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.server.worker.WorkerProcessStarter;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.Factory;
import com.torrerio.services.util.LogUtil;

import java.io.FileOutputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.cal10n.LocLogger;

class RestartableWorkerProcess implements WorkerProcess.Listener {
    private WorkerStartParam workerStartParam;
    private WorkerProcessStarter processStarter;
    private WorkerMonitor monitor;
    private Factory<WorkerProcess> processFactory;
    private volatile FileOutputStream outputStream;
    private static LocLogger logger = LogUtil.getLocLogger(WorkerLifecycleManager.class);

    RestartableWorkerProcess setStartParam(WorkerStartParam param) {
        // Stores a new WorkerStartParam built from the argument rather than the argument itself.
        // getStartParam likewise builds a new one on each call.
        this.workerStartParam = new WorkerStartParam(param);
        return this;
    }

    WorkerStartParam getStartParam() {
        return new WorkerStartParam(workerStartParam);
    }

    String getWorkerId() {
        // Throws NullPointerException if setStartParam has not been called.
        return this.workerStartParam.workerId;
    }

    RestartableWorkerProcess setProcessStarter(WorkerProcessStarter processStarter) {
        this.processStarter = processStarter;
        return this;
    }

    RestartableWorkerProcess setMonitor(WorkerMonitor monitor) {
        this.monitor = monitor;
        return this;
    }

    RestartableWorkerProcess setProcessFactory(Factory<WorkerProcess> processFactory) {
        this.processFactory = processFactory;
        return this;
    }

    public void start() throws Exception {
        // The same waiting listener goes on both the process and the monitor, and both are
        // attached before processStarter.start runs.
        WaitReportListener listener = new WaitReportListener().id(workerStartParam.workerId);
        WorkerProcess process = null;
        try {
            process = processFactory.create();
            process.addListener(listener);
            monitor.addListener(listener);
            // Registering this object is what routes the process's exit and lost-control events to
            // listenerDelegate.
            process.addListener(this);
            process.setProcess(processStarter.start(this.workerStartParam));
            process.start();

            // Blocks in untilReported before the start is logged. A failure here or earlier
            // propagates to the caller.
            listener.untilReported();
            logger.info("worker " + workerStartParam.workerId + " started");
        } finally {
            // The monitor listener is removed whether start succeeds or throws. The process
            // listeners stay attached.
            monitor.removeListener(listener);
        }
    }


    void closeOutput() {
        IOUtils.closeQuietly(outputStream);
    }

    /**
     * Fans each event out to every listener added through addListener.
     */
    private WorkerProcess.Listener listenerDelegate = SimpleEventHelper.createDelegate(WorkerProcess.Listener.class);

    RestartableWorkerProcess addListener(WorkerProcess.Listener listener) {
        SimpleEventHelper.addListener(this.listenerDelegate, listener);
        return this;
    }

    public void removeListener(WorkerProcess.Listener value) {
        SimpleEventHelper.removeListener(listenerDelegate, value);
    }

    @Override
    public void processExited() {
        listenerDelegate.processExited();
    }

    @Override
    public void processExitedAbnormal(String stacktrace) {
        listenerDelegate.processExitedAbnormal(stacktrace);
    }

    @Override
    public void lostControl() {
        listenerDelegate.lostControl();
    }
}
