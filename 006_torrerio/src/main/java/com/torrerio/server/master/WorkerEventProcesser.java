package com.torrerio.server.master;

import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.services.util.LogUtil;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * What WorkerLifecycleManager reports about its workers: logs the available workers, failed
 * starts and abnormal exits, and forgets the settings updater cached for a worker that was
 * restarted, so that the next update reaches the new process.
 */
public class WorkerEventProcesser implements WorkerUpdatedProcesser, WorkerStartExceptionProcesser,
        WorkerExitedAbnormalProcesser, WorkerRecoveredProcesser {
    private static LocLogger logger = LogUtil.getLocLogger(WorkerEventProcesser.class);
    private CachedUpdaterFactory cachedUpdaterFactory;

    @Override
    public void processAvailableWorkerUpdated(List<WorkerId> workerIds) {
        logger.info("available workers: " + workerIds);
    }

    @Override
    public void process(WorkerStartParam param, Exception e) {
        logger.error("worker " + param.workerId + " failed to start: " + e.getMessage(), e);
    }

    @Override
    public void processExitedAbnormal(WorkerId workerId) {
        logger.warn("worker " + workerId.toExternalForm() + " exited abnormally");
    }

    @Override
    public void processRecovered(WorkerId workerId) {
        logger.info("worker " + workerId.toExternalForm() + " restarted");
        // The cached updater still points at the dead process's exported object.
        if (cachedUpdaterFactory != null) {
            cachedUpdaterFactory.remove(workerId);
        }
    }

    public void setCachedUpdaterFactory(CachedUpdaterFactory value) {
        this.cachedUpdaterFactory = value;
    }
}
