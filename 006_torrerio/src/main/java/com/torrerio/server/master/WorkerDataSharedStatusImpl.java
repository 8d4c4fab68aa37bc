/*
 * Keeps one data-sharing status per worker id in a map guarded by the instance lock. It has two
 * write paths, initStatus and updateStatus, and each returns whether it stored the value.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerDataSharedStatus;
import com.torrerio.server.commontypes.WorkerDataSharedStatusParams;
import com.torrerio.server.resource.DataSharedStatus;

import java.util.HashMap;
import java.util.Map;

public class WorkerDataSharedStatusImpl implements WorkerDataSharedStatus {
    private Map<String, WorkerDataSharedStatusParams> statusMap;

    public WorkerDataSharedStatusImpl() {
        statusMap = new HashMap<>();
    }

    /**
     * Stores the status when the id is new or its current status is PAUSEDEPLOY; otherwise it
     * keeps the old one and returns false.
     */
    public synchronized boolean initStatus(String workerId, WorkerDataSharedStatusParams status) {
        boolean result;
        if (!statusMap.containsKey(workerId)
                || (statusMap.get(workerId)).sharedDataStatus.equals(DataSharedStatus.PAUSEDEPLOY)) {
            statusMap.put(workerId, status);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public synchronized WorkerDataSharedStatusParams getStatus(String workerId) {
        return statusMap.get(workerId);
    }

    /**
     * The reverse of initStatus's first case: an unknown id is refused, and so is any id whose
     * status is DEPLOYED. Every other stored status is replaced.
     */
    public synchronized boolean updateStatus(String workerId, WorkerDataSharedStatusParams params) {
        boolean result;
        if (!statusMap.containsKey(workerId)
                || (statusMap.get(workerId)).sharedDataStatus.equals(DataSharedStatus.DEPLOYED)) {
            result = false;
        } else {
            statusMap.put(workerId, params);
            result = true;
        }
        return result;
    }
}
