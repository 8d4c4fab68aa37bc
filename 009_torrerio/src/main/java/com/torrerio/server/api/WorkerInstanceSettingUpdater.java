package com.torrerio.server.api;

/**
 * The instances-setting updater of a worker, telling listeners which services it published.
 */
public interface WorkerInstanceSettingUpdater extends InstancesSettingUpdater {
    void setServiceStatusManager(ServiceStatusManager value);

    void addStatusListener(WorkerServicesCollection listener);

    void removeStatusListener(WorkerServicesCollection listener);
}
