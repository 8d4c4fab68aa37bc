/*
 * Wraps a worker's settings updater and remembers the last InstancesSetting so it can be replayed.
 * reUpdate asks the WorkerBeanFactory for a fresh updater for the same WorkerId and pushes the
 * cached setting to it. Listener and status-manager calls go to whichever updater is current at
 * the time.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.WorkerId;

/**
 * 缓存最近一次设置的updater代理类，用于需要重新获取updater的情况
 * 需要立即刷新updater时，调用reUpdate
 */
class CacheSettingUpdaterProxy implements WorkerInstanceSettingReupdatableUpdater {

    WorkerInstanceSettingUpdater updater;
    InstancesSetting setting;
    WorkerId workerId;
    WorkerBeanFactory beanFactory;

    public CacheSettingUpdaterProxy(WorkerId id, WorkerInstanceSettingUpdater updater, WorkerBeanFactory parent) {
        Preconditions.checkArgument(id != null);
        Preconditions.checkArgument(updater != null);
        Preconditions.checkArgument(parent != null);

        this.updater = updater;
        workerId = id;
        beanFactory = parent;
    }

    @Override
    public void update(InstancesSetting instancesSetting) {
        // A clone is stored rather than the caller's reference, and that clone is what reUpdate
        // replays.
        this.setting = instancesSetting.clone();
        updater.update(instancesSetting);
    }

    @Override
    public void reUpdate() {
        // Requires update to have run first; otherwise the new updater receives a null setting.
        this.updater = beanFactory.getInstancesSettingUpdater(workerId);
        this.updater.update(this.setting);
    }

    @Override
    public void addStatusListener(WorkerServicesCollection linstener) {
        updater.addStatusListener(linstener);
    }

    @Override
    public void removeStatusListener(WorkerServicesCollection linstener) {
        updater.removeStatusListener(linstener);
    }

    @Override
    public void setServiceStatusManager(ServiceStatusManager value) {
        updater.setServiceStatusManager(value);
    }


}
