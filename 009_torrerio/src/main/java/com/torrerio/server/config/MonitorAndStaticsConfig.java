/*
 * Read-only interface of eight getters, returning settings for performance statistics, monitoring
 * nodes, sending and receiving monitor data, the monitor record pool, alarms, and portal tile
 * sources and cloud node strategies.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.List;

/**
 * 监控与统计相关的配置：性能统计、监控节点、监控信息的收发、监控记录库、告警，以及门户的瓦片源和云节点选择策略。
 */
public interface MonitorAndStaticsConfig {
    PerformanceStatisticsSetting getPerformanceStatisticsSetting();

    List<MonitorNodeInfo> getMonitorNodeInfos();

    MonitorReceiverConfig getMonitorReceiverConfig();

    MonitorSenderConfig getMonitorSenderConfig();

    DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo();

    List<AlarmConfig> getAlarmConfigs();

    List<TileSourceInfo> getIportalTileSourceInfos();

    List<IportalCloudNodeSelectStrategy> getIportalCloudNodeSelectStrategies();
}
