package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstanceNameCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;

/**
 * Follows where each service instance stands in the workers: being deployed, published under a
 * path, failed, or removed, for a given configuration sequence.
 */
public interface ServiceStatusManager {
    void setDeployingToWorker(InstanceNameCollection names, WorkerId workerId, Sequence sequence);

    void setDistributed(InstanceName name, WorkerId workerId, String distributionPath, Sequence sequence);

    void setException(InstanceName name, WorkerId workerId, Exception e, Sequence sequence);

    void setException(InstanceNameCollection names, WorkerId workerId, Exception e, Sequence sequence);

    void removed(InstanceNameCollection names, WorkerId workerId, Sequence sequence);
}
