/*
 * Starts or stops a local Spark worker for a cluster given by its address string.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.spi.Disposable;

/**
 * 本机的 Spark 工作节点服务：加入或退出某个集群。
 */
public interface SparkWorkerServer extends Disposable {
    void startWorkerService(String clusterAdress);

    void stopWorkerService(String clusterAdress);
}
