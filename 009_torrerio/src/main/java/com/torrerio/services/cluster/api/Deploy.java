package com.torrerio.services.cluster.api;

/**
 * 集群部署控制器：把本节点的数据或配置部署到集群的其他成员。
 */
public interface Deploy {

    /** Stops deploying and releases what the deployer holds. */
    void dispose();
}
