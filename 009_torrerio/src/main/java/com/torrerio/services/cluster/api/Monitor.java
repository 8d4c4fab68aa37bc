package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 集群成员监视器：保存本节点所知的集群成员，并通知已注册的监听器成员的加入、更新与离开。
 */
public class Monitor {

    private final List<Member> members = new CopyOnWriteArrayList<>();

    private final List<ClusterMembersListener> membersListeners = new CopyOnWriteArrayList<>();

    /** The members known to this monitor. */
    public List<Member> getMembers() {
        return new ArrayList<>(members);
    }

    /** Registers a listener told of members that join, change or leave. */
    public void addClusterMembersListener(ClusterMembersListener listener) {
        membersListeners.add(listener);
    }
}
