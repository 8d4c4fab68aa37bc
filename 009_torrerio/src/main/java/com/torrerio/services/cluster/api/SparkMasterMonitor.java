/*
 * Reports whether a Spark master and any worker are alive, and notifies registered listeners.
 */
package com.torrerio.services.cluster.api;

/**
 * 监视 Spark 主节点是否存活、是否有存活的工作节点，并通知监听者。
 */
public interface SparkMasterMonitor {
    void start();

    boolean masterAlived();

    boolean hasAlivedWorker();

    void addListener(SparkMasterListener masterListener);
}
