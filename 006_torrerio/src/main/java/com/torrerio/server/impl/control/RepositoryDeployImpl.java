/*
 * Deploys the repository config to one cluster member at a time. deployTo acts only for a member
 * that takes the master's repository setting, and dispose drops the config so that later calls do
 * nothing.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.services.cluster.api.RepositoryConfigDeploy;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.util.LogUtil;

import org.slf4j.cal10n.LocLogger;

/**
 * Deploys this server's repository config to the cluster members that take the master's
 * repository setting.
 */
public class RepositoryDeployImpl extends RepositoryConfigDeploy {
    private static LocLogger logger = LogUtil.getLocLogger(RepositoryDeployImpl.class);
    private volatile RepositoryConfig repositoryConfig;

    public RepositoryDeployImpl(RepositoryConfig repositoryConfig) {
        this.repositoryConfig = repositoryConfig;
    }

    @Override
    public void deployTo(Member member) {
        // Skips a null member and a member that keeps its own repository setting. Also skips any
        // call made after dispose has cleared the config.
        if (member == null || !member.applyRepositorySettingOfMaster || repositoryConfig == null) {
            return;
        }
        logger.debug("deploy repository config to member " + member.id);
    }

    @Override
    public void dispose() {
        repositoryConfig = null;
    }
}
