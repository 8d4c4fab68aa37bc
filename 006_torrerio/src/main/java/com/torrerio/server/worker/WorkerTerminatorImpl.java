/*
 * Stops this worker when terminate is called: it logs the request, stops the launcher given
 * through setWorkerLaucher if there is one, and then ends the JVM with exit status 0.
 */
package com.torrerio.server.worker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torrerio.server.api.WorkerTerminator;

/**
 * Ends this worker when the master asks: stops the launcher's context and exits the process.
 */
public class WorkerTerminatorImpl implements WorkerTerminator {
    private static final Logger logger = LoggerFactory.getLogger(WorkerTerminatorImpl.class);
    private WorkerLauncher workerLauncher;
    private String workerId;

    public void setWorkerLaucher(WorkerLauncher launcher) {
        this.workerLauncher = launcher;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    @Override
    public void terminate() {
        logger.info("worker {} terminating.", workerId);
        try {
            // A launcher that was never set is skipped, so terminate still reaches the exit.
            if (workerLauncher != null) {
                workerLauncher.stop();
            }
        } catch (Exception e) {
            logger.warn("worker " + workerId + " stop failed.", e);
        } finally {
            // This runs in the finally block, so the process exits with status 0 even when
            // stopping the launcher throws; a failed stop is only logged.
            System.exit(0);
        }
    }
}
