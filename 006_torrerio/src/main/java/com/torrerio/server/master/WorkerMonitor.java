package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerReportingInfo;
import com.torrerio.server.commontypes.WorkerResourceInfo;

/**
 * Three separate listener channels: status reports, idle reports and periodic resource info. Each
 * add/remove overload serves one channel, chosen by the static type of the argument, so a listener
 * hears only that channel's events.
 */
public interface WorkerMonitor {
    /**
     * Worker上报自身状态的时候，会调用此方法。
     *
     * @param info 上报数据
     */
    void report(WorkerReportingInfo info);

    /**
     * 增加一个上报监听器。
     *
     * @param value 上报监听器
     */
    void addListener(WorkerMoniterListener value);

    /**
     * 移除一个上报监听器。
     *
     * @param value 上报监听器
     */
    void removeListener(WorkerMoniterListener value);

    /**
     * 报告指定WORKER的IDLE状态。
     *
     * @param workerId 上报数据
     * @param idle     是否是空闲状态
     */
    void reportedIdle(String workerId, boolean idle);

    /**
     * 增加idle报告监听器。
     *
     * @param value 监听器
     */
    void addListener(IdleWorkerMoniterListener value);

    /**
     * 移除idle报告监听器
     *
     * @param value 监听器
     */
    void removeListener(IdleWorkerMoniterListener value);

    /**
     * Worker定时上报监控数据。
     *
     * @param info 监控数据
     */
    void report(WorkerResourceInfo info);

    /**
     * 监听单个Worker的监控数据
     *
     * @param value 监听器
     */
    void addListener(WorkerResourceInfoListener value);

    /**
     * 移除单个Worker的监控数据
     *
     * @param value 监听器
     */
    void removeListener(WorkerResourceInfoListener value);

}
