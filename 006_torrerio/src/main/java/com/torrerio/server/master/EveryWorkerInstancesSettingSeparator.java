package com.torrerio.server.master;

import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingSeparator;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerServiceAssignInfo;

import java.util.Set;

/**
 * Gives every worker all service instances of the setting: each worker runs every service and the
 * master spreads the requests over them (serviceDistributor). A new setting goes to all workers, a
 * worker that joins gets the last setting, and one that leaves gives nothing back, as it is
 * stopped.
 */
public class EveryWorkerInstancesSettingSeparator implements InstancesSettingSeparator {
    private InstancesSetting setting;
    private final Set<WorkerId> assigned = Sets.newHashSet();

    @Override
    public synchronized InstancesSettingAssignResult separate(InstancesSetting setting, WorkerId[] workerIds) {
        this.setting = setting;
        assigned.clear();
        return reassign(workerIds);
    }

    @Override
    public synchronized InstancesSettingAssignResult reassign(WorkerId[] workerIds) {
        InstancesSettingAssignResult result = new InstancesSettingAssignResult();
        assigned.retainAll(Sets.newHashSet(workerIds));
        // Before the first setting there is nothing to assign.
        if (setting == null) {
            return result;
        }
        for (WorkerId workerId : workerIds) {
            if (assigned.add(workerId)) {
                WorkerServiceAssignInfo in = new WorkerServiceAssignInfo();
                in.workerId = workerId;
                in.afterReassign = setting.clone();
                result.ins.add(in);
            }
        }
        return result;
    }
}
