/*
 * Deployment state of shared data on a worker node: deployed, or deployment paused.
 */
package com.torrerio.server.resource;

/**
 * 共享数据在工作节点上的部署状态。
 */
public enum DataSharedStatus {
    DEPLOYED,
    PAUSEDEPLOY
}
