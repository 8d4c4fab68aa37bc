package com.torrerio.services.cluster.api;

import com.torrerio.server.config.Config;

import java.util.Set;

/**
 * 数据部署控制器：把本节点的服务配置、服务实例与工作空间同步到集群的其他成员。
 */
public abstract class DataDeploy implements Deploy {

    /** Deploys the named service instances to the member of the given server id. */
    public abstract void deployInstance(String serverId, String... instanceNames);

    /** Takes the latest config and the names of the services available with it. */
    public abstract void synchronizeConfig(Config config, Set<String> availableServiceNames);

    /** A workspace file changed; deploys it again. */
    public abstract void updateWorkspace(String path);
}
