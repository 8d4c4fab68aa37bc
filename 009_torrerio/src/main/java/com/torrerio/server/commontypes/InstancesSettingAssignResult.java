package com.torrerio.server.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How service instances are assigned to the workers: the workers that take instances in (ins)
 * and those that give instances up (outs), each with the setting it holds afterwards.
 */
public class InstancesSettingAssignResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<WorkerServiceAssignInfo> ins = new ArrayList<>();
    public List<WorkerServiceAssignInfo> outs = new ArrayList<>();
}
