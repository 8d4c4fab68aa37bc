/*
 * Callback contract for changes to the monitor configuration: alarm rules, monitored nodes, the
 * sender and receiver, RabbitMQ, and the data, relationship and tile storages. Add and update
 * events carry the new setting object, while removals carry only names or an id. The storage
 * removal events carry no argument at all.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import java.util.List;

public interface MonitorManagerListener {
    void onAlarmConfigAdded(AlarmConfig alarmRule);
    /**
     * Takes a list of rule names, so one event can report several removals.
     */
    void onAlarmConfigsRemoved(List<String> alarmRuleNames);
    void onAlarmConfigUpdated(AlarmConfig alarmRule);
    void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo);
    void onMonitorNodeRemoved(String nodeID);
    void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo);
    void onMonitorSenderUpdated(MonitorSenderConfig senderConfig);
    void onMonitorReceiverUpdated(MonitorReceiverConfig receiverConfig);
    void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig);
    void onDataStorageAdded(DataStorageSetting storageSetting);
    void onDataStorageRemoved();
    void onRelationshipStorageAdded(IportalRSStorageSetting storageSetting);
    void onRelationshipStorageRemoved();
    void onTileStorageAdded(IportalTileStorageSetting storageSetting);
    void onTileStorageRemoved();
}
