package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * The setting of the service instances one worker holds after a reassignment.
 */
public class WorkerServiceAssignInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public WorkerId workerId;
    public InstancesSetting afterReassign;
}
