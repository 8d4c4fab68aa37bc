package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.services.util.LogUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

/**
 * What WorkerLifecycleManager reports about its workers: logs the available workers, failed
 * starts and abnormal exits, and forgets the settings updater cached for a worker that was
 * restarted, so that the next update reaches the new process. It hands the available workers'
 * settings updaters to the master's settings splitter, each with the listener told which services
 * the worker publishes; a restarted worker gets its last setting again.
 */
public class WorkerEventProcesser implements WorkerUpdatedProcesser, WorkerStartExceptionProcesser,
        WorkerExitedAbnormalProcesser, WorkerRecoveredProcesser {
    private static LocLogger logger = LogUtil.getLocLogger(WorkerEventProcesser.class);
    private CachedUpdaterFactory cachedUpdaterFactory;
    private WorkerBeanFactory workerBeanFactory;
    private SplitSettingByWorkerUpdater instancesSettingUpdater;
    private WorkerServicesCollection servicesListener;
    private WorkerServicesDistributor workerServices;
    private final Map<WorkerId, CacheSettingUpdaterProxy> updaters = Maps.newConcurrentMap();

    @Override
    public void processAvailableWorkerUpdated(List<WorkerId> workerIds) {
        logger.info("available workers: " + workerIds);
        if (instancesSettingUpdater == null) {
            return;
        }
        updaters.keySet().retainAll(workerIds);
        workerServices.retainWorkers(workerIds);
        Map<WorkerId, InstancesSettingUpdater> current = Maps.newHashMap();
        for (WorkerId workerId : workerIds) {
            CacheSettingUpdaterProxy updater = updaters.get(workerId);
            if (updater == null) {
                updater = new CacheSettingUpdaterProxy(workerId, workerBeanFactory.getInstancesSettingUpdater(workerId), workerBeanFactory);
                updater.addStatusListener(servicesListener);
                updaters.put(workerId, updater);
            }
            current.put(workerId, updater);
        }
        instancesSettingUpdater.setWorkerUpdaters(current);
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
        CacheSettingUpdaterProxy updater = updaters.get(workerId);
        if (updater != null && updater.setting != null) {
            // The new process builds the services again; on the same port the master serves them
            // already, and the listener hears of later changes.
            updater.reUpdate();
            updater.addStatusListener(servicesListener);
        }
    }

    public void setCachedUpdaterFactory(CachedUpdaterFactory value) {
        this.cachedUpdaterFactory = value;
    }

    public void setWorkerBeanFactory(WorkerBeanFactory value) {
        this.workerBeanFactory = value;
    }

    public void setInstancesSettingUpdater(SplitSettingByWorkerUpdater value) {
        this.instancesSettingUpdater = value;
    }

    /**
     * Added to every worker's settings updater (validating the sequences before workerServices).
     */
    public void setServicesListener(WorkerServicesCollection value) {
        this.servicesListener = value;
    }

    public void setWorkerServices(WorkerServicesDistributor value) {
        this.workerServices = value;
    }
}
