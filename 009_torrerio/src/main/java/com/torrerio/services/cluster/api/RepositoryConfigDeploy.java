package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.Member;

/**
 * 存储配置部署控制器：把本节点的存储（Repository）配置部署到集群的其他成员。
 */
public abstract class RepositoryConfigDeploy implements Deploy {

    /** A member joined the cluster or changed; deploys the repository config to it. */
    public abstract void deployTo(Member member);
}
