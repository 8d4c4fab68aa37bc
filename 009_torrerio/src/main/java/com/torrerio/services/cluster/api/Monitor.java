package com.torrerio.services.cluster.api;

import com.torrerio.server.impl.control.ClusterMembersChangeListener;

import com.torrerio.services.components.commontypes.Member;

import com.torrerio.services.components.commontypes.ServiceInfo;
import java.util.List;

public class Monitor {
    public List<ServiceInfo> getServiceInfos() {
        return null;
    }
    public void update(Member arg0) {
    }
    public void remove(String arg0) {
    }
    public Object addClusterMembersListener(ClusterMembersChangeListener arg0) {
        return null;
    }
}
