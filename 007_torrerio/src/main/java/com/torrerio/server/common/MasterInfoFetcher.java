/*
 * Lets server code read the master's port and the interval, in minutes, for releasing idle
 * datasets.
 */
package com.torrerio.server.common;

/**
 * Master 提供的信息的 Fetcher
 */
public interface MasterInfoFetcher {

    String getMasterPort();

    /**
     * 获取释放空闲数据集的间隔时间（分钟）。
     */
    int getReleaseIdleDatasetIntervalMinutes();
}
