package com.torrerio.server.master;

import com.torrerio.server.api.WorkerInstanceSettingUpdater;

/**
 * A worker's setting updater that can fetch a fresh updater for its worker and apply the last
 * setting again.
 */
public interface WorkerInstanceSettingReupdatableUpdater extends WorkerInstanceSettingUpdater {
    void reUpdate();
}
