/*
 * Memoizes a delegate WorkerInstanceSettingUpdaterFactory so each WorkerId maps to one updater
 * until remove drops it. The delegate must be set before the first get.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.commontypes.WorkerId;

import java.util.Map;

/**
 * 对WorkerInstanceSettingUpdaterFactory的包装，对每个WorkerId只保留一个updater
 */
public class CachedUpdaterFactory implements WorkerInstanceSettingUpdaterFactory {
    private WorkerInstanceSettingUpdaterFactory delegateFactory;
    private Map<WorkerId, InstancesSettingUpdater> updaterCache = Maps.newHashMap();
    private Object lock = new Object();

    @Override
    public InstancesSettingUpdater get(WorkerId workerId) {
        synchronized (lock) {
            // containsKey is used rather than a null check, so a null from the delegate is cached
            // as well and the delegate is not asked again.
            if (!updaterCache.containsKey(workerId))
                updaterCache.put(workerId, delegateFactory.get(workerId));
            return updaterCache.get(workerId);
        }
    }

    public void setWorkerInstanceSettingUpdaterFactory(WorkerInstanceSettingUpdaterFactory value) {
        this.delegateFactory = value;
    }

    public void remove(WorkerId workerId) {
        synchronized (lock) {
            // The next get for this id asks the delegate for a new updater.
            updaterCache.remove(workerId);
        }
    }
}
