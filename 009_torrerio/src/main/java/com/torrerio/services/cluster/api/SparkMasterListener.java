package com.torrerio.services.cluster.api;

/**
 * 接收 Spark 主节点及其工作节点状态变化的通知。
 */
public interface SparkMasterListener {
    void onMasterAlived();

    void onMasterNotAlived();

    void onWorkersAlived();

    void onNoWorkerAlived();

    /** The master was restarted; it now listens at the given address. */
    void onMasterRestarted(String sparkMasterAddress);
}
