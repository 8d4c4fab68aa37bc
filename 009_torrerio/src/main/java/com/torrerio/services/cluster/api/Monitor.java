package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;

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

    /** The services that the known members report, member by member. */
    public List<ServiceInfo> getServiceInfos() {
        List<ServiceInfo> serviceInfos = new ArrayList<>();
        for (Member member : members) {
            if (member.services != null) {
                for (ServiceInfo serviceInfo : member.services) {
                    serviceInfos.add(serviceInfo);
                }
            }
        }
        return serviceInfos;
    }

    /** Registers a listener told of members that join, change or leave. */
    public void addClusterMembersListener(ClusterMembersListener listener) {
        membersListeners.add(listener);
    }

    /** Adds the member, or replaces the known member of the same id, and tells the listeners. */
    public synchronized void update(Member member) {
        Member newMember = new Member(member);
        Member oldMember = find(newMember.id);
        if (oldMember == null) {
            members.add(newMember);
            for (ClusterMembersListener listener : membersListeners) {
                listener.addMember(newMember);
            }
            return;
        }
        members.set(members.indexOf(oldMember), newMember);
        for (ClusterMembersListener listener : membersListeners) {
            listener.updateMember(oldMember, newMember);
        }
    }

    /** Removes the member of the given id and tells the listeners. */
    public synchronized void remove(String id) {
        Member member = find(id);
        if (member == null) {
            return;
        }
        members.remove(member);
        for (ClusterMembersListener listener : membersListeners) {
            listener.deleteMember(member);
        }
    }

    private Member find(String id) {
        for (Member member : members) {
            if (member.id == null ? id == null : member.id.equals(id)) {
                return member;
            }
        }
        return null;
    }
}
