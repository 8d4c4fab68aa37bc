/*
 * How a Spark cluster is managed: standalone or through YARN.
 */
package com.torrerio.services.cluster;

/**
 * Spark 集群的管理方式。
 */
public enum ClusterManagerType {
    Standalone,
    Yarn
}
