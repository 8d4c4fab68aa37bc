package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingDifference;

/**
 * An updater that works from the difference between the setting it last received and the new
 * one. The new setting is held in cur before doUpdate runs, so doUpdate reads the new settings
 * there.
 */
public abstract class DiffDependsUpdater implements InstancesSettingUpdater {
    protected InstancesSetting cur;

    @Override
    public synchronized void update(InstancesSetting setting) {
        InstancesSettingDifference diff = InstancesSettingDifference.diff(cur, setting);
        cur = setting;
        doUpdate(diff);
    }

    protected abstract void doUpdate(InstancesSettingDifference diff);
}
