package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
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
 * starts and abnormal exits, and gives a worker restarted after an abnormal exit the instance
 * setting it had before.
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
        InstancesSettingUpdater updater = cachedUpdaterFactory == null ? null : cachedUpdaterFactory.get(workerId);
        if (updater instanceof WorkerInstanceSettingReupdatableUpdater) {
            ((WorkerInstanceSettingReupdatableUpdater) updater).reUpdate();
        }
    }

    public void setCachedUpdaterFactory(CachedUpdaterFactory value) {
        this.cachedUpdaterFactory = value;
    }
}
