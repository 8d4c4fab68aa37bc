/*
 * Deploys this server's service instances and then its repository config to each cluster member
 * that joins or changes, using the newest member data for an update. A member that leaves triggers
 * nothing.
 */
package com.torrerio.server.impl.control;

import com.torrerio.services.cluster.api.ClusterMembersListener;
import com.torrerio.services.cluster.api.DataDeploy;
import com.torrerio.services.cluster.api.RepositoryConfigDeploy;
import com.torrerio.services.components.commontypes.Member;

/**
 * Deploys this server's service instances and repository config to each member that joins the
 * cluster or changes. Members that leave need nothing.
 */
public class ClusterMembersChangeListener implements ClusterMembersListener {
    private final DataDeploy dataDeploy;
    private final RepositoryConfigDeploy repositoryConfigDeploy;

    public ClusterMembersChangeListener(DataDeploy dataDeploy, RepositoryConfigDeploy repositoryConfigDeploy) {
        this.dataDeploy = dataDeploy;
        this.repositoryConfigDeploy = repositoryConfigDeploy;
    }

    @Override
    public void addMember(Member member) {
        deploy(member);
    }

    @Override
    public void updateMember(Member oldMember, Member member) {
        deploy(member);
    }

    /**
     * A departing member gets nothing undeployed and nothing cleaned up.
     */
    @Override
    public void deleteMember(Member member) {
    }

    /**
     * Instances are deployed by member id with no names, which means all available services,
     * before the repository config goes to the member.
     */
    private void deploy(Member member) {
        dataDeploy.deployInstance(member.id);
        repositoryConfigDeploy.deployTo(member);
    }
}
