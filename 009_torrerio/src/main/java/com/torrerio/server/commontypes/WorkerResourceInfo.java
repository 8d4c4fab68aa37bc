/*
 * Extends WorkerInfo with heap and non-heap memory figures and a count of pending requests for one
 * worker.
 */
package com.torrerio.server.commontypes;

public class WorkerResourceInfo extends WorkerInfo {

    private static final long serialVersionUID = 7681360008476190349L;

    public double heapMemoryMax; // 最大可用堆内存(MB)

    public double heapMemoryUsed; // 已用堆内存(MB)

    public double nonHeapMemoryUsed; // 已用非堆内存（MB）

    public int processingRequestCount; //待处理请求数
    
    public WorkerResourceInfo() {

    }

    public WorkerResourceInfo(String id, String ip, int port, String baseURL) {
        // The identity fields go to WorkerInfo; the memory and request figures start at zero.
        super(id, ip, port, baseURL);
    }

    @Override
    public String toString() {
        // Prints only the four fields declared here, not the inherited ones.
        return "WorkerResourceInfo [heapMemoryMax=" + heapMemoryMax + "MB, heapMemoryUsed=" + heapMemoryUsed
                + "MB, nonHeapMemoryUsed=" + nonHeapMemoryUsed + "MB" + ", processingRequestCount="+processingRequestCount+"]";
    }
}
