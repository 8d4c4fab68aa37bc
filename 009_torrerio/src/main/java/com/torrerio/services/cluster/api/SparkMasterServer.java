/*
 * Starts a local Spark master and reports its web UI port and start time.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.spi.Disposable;

/**
 * 本机的 Spark 主节点服务。
 */
public interface SparkMasterServer extends Disposable {
    void startMaster();

    int getWebUiPort();

    String getStartTimestamp();
}
