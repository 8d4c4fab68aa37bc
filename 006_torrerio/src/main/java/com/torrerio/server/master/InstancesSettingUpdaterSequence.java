package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The master's "instancesSettingUpdaters" bean: hands each setting to its updaters in the order
 * given, so the validators and the services container know a setting before the workers, whose
 * answers they check, get it.
 */
public class InstancesSettingUpdaterSequence implements InstancesSettingUpdater {
    private List<InstancesSettingUpdater> updaters = new ArrayList<InstancesSettingUpdater>();

    public void setUpdaters(List<InstancesSettingUpdater> value) {
        this.updaters = new ArrayList<InstancesSettingUpdater>(value);
    }

    @Override
    public void update(InstancesSetting setting) {
        for (InstancesSettingUpdater updater : updaters) {
            updater.update(setting);
        }
    }
}
