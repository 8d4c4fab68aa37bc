/*
 * Blocks a starting thread until a given worker reports in or its process ends. The monitor
 * callback reported and the process callbacks processExited, processExitedAbnormal and lostControl
 * set flags under one lock and wake any waiter. untilReported waits on that lock and turns an exit
 * into an exception. The flags are never reset, so an instance serves one wait.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class WaitReportListener implements WorkerMoniterListener, WorkerProcess.Listener {
    private static ResourceManager resourceManager = new ResourceManager(Resource.class);
    private static LocLogger logger = LogUtil.getLocLogger(WaitReportListener.class, resourceManager);
    private String workerId;
    private boolean reported = false;
    private boolean exited = false;
    private String exitMessage;
    private Object lock = new Object();

    @Override
    public void reported(WorkerInfo info) {
        // Only reports carrying this listener's id count; the exit callbacks take no id and are
        // not filtered.
        if (StringUtils.equals(info.getId(), workerId)) {
            synchronized (lock) {
                reported = true;
                lock.notifyAll();
            }
        }
    }

    public WaitReportListener id(String value) {
        workerId = value;
        return this;
    }

    @Override
    public void processExited() {
        synchronized (lock) {
            exited = true;
            lock.notifyAll();
        }
    }

    @Override
    public void processExitedAbnormal(String message) {
        synchronized (lock) {
            exited = true;
            exitMessage = message;
            lock.notifyAll();
        }
    }

    @Override
    public void lostControl() {
        synchronized (lock) {
            exited = true;
            lock.notifyAll();
        }
    }

    public void untilReported() throws Exception {
        synchronized (lock) {
            while (!reported && !exited) {
                try {
                    // The loop has no overall deadline; the one-second timed wait only re-checks
                    // the flags.
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }

            // A report wins over an exit when both have happened. An exit with a blank or missing
            // message, as from processExited or lostControl, throws with "unknown reason".
            if (reported) {
                return;
            } else if (exited) {
                throw new Exception(StringUtils.defaultString(StringUtils.trimToNull(exitMessage),
                        "unknown reason"));
            }
        }
    }
}
