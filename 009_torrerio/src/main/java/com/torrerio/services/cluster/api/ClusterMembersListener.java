/*
 * Receives cluster membership changes; an update passes both the replaced member and its
 * replacement.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.Member;

/**
 * 集群成员变化的监听器：成员加入、更新、离开时由 Monitor 通知。
 */
public interface ClusterMembersListener {

    void addMember(Member member);

    void updateMember(Member oldMember, Member member);

    void deleteMember(Member member);
}
