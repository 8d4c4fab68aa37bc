/*
 * Turns each monitor configuration event into a call on the live components. Alarm config events
 * go to the MonitorAlarmManager and node events to the MonitoredNodesManager. Sender, receiver and
 * RabbitMQ events go to the shared MonitorMQHelper through applySender and applyReceiver. A sender
 * or receiver change is paired with the RabbitMQ config currently held by the
 * MonitorConfigManager. A RabbitMQ change is paired with the current sender and receiver configs.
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

/**
 * Applies changes of the monitor configuration while the server runs: alarm configs and monitored
 * nodes go to their managers, sender, receiver and RabbitMQ changes to the MonitorMQHelper.
 * Storage settings need nothing at run time here. Saving the changes is SaveMonitorConfigListener's
 * job.
 */
public class MonitorConfigListener implements MonitorManagerListener {
    /**
     * The managers are fetched from here on every event rather than held by this listener.
     */
    private final MonitorManager monitorManager;

    public MonitorConfigListener(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }

    @Override
    public void onAlarmConfigAdded(AlarmConfig alarmRule) {
        monitorManager.getMonitorAlarmManager().addAlarmConfig(alarmRule);
    }

    @Override
    public void onAlarmConfigsRemoved(List<String> alarmRuleNames) {
        monitorManager.getMonitorAlarmManager().removeAlarmConfigs(alarmRuleNames);
    }

    @Override
    public void onAlarmConfigUpdated(AlarmConfig alarmRule) {
        monitorManager.getMonitorAlarmManager().updateAlarmConfig(alarmRule);
    }

    @Override
    public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {
        monitorManager.getMonitoredNodesManager().addMonitorNode(monitorNodeInfo);
    }

    @Override
    public void onMonitorNodeRemoved(String nodeID) {
        monitorManager.getMonitoredNodesManager().removeMonitorNode(nodeID);
    }

    @Override
    public void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo) {
        monitorManager.getMonitoredNodesManager().updateMonitorNode(monitorNodeInfo);
    }

    @Override
    public void onMonitorSenderUpdated(MonitorSenderConfig senderConfig) {
        applySender(senderConfig, monitorManager.getMonitorConfigManager().getRabbitMQConfig());
    }

    @Override
    public void onMonitorReceiverUpdated(MonitorReceiverConfig receiverConfig) {
        applyReceiver(receiverConfig, monitorManager.getMonitorConfigManager().getRabbitMQConfig());
    }

    @Override
    public void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig) {
        MonitorConfigManager configManager = monitorManager.getMonitorConfigManager();
        // Both sides are applied again because both take their connection settings from the
        // RabbitMQ config.
        applyReceiver(configManager.getMonitorReceiverConfig(), rabbitMQConfig);
        applySender(configManager.getMonitorSenderConfig(), rabbitMQConfig);
    }

    private void applySender(MonitorSenderConfig senderConfig, RabbitMQConfig rabbitMQConfig) {
        MonitorMQHelper helper = MonitorMQHelper.getInstance();
        if (senderConfig != null && senderConfig.enabled && rabbitMQConfig != null) {
            // Scheduling returns at once when the sender task already runs. A disabled sender
            // leaves an existing task running, and that task publishes nothing while the config is
            // disabled.
            helper.scheduleMonitorMQSenderTask();
        }
        // Called in every case, so a disabled or null config still closes the current sender
        // connection and replaces the stored config.
        helper.updateMonitorSender(senderConfig, rabbitMQConfig);
    }

    private void applyReceiver(MonitorReceiverConfig receiverConfig, RabbitMQConfig rabbitMQConfig) {
        MonitorMQHelper helper = MonitorMQHelper.getInstance();
        if (receiverConfig != null && receiverConfig.enabled && rabbitMQConfig != null) {
            // startReceiver stops any running receiver first, so a change restarts it with the new
            // queue and settings.
            helper.startReceiver(receiverConfig.queue, rabbitMQConfig, monitorManager);
        } else {
            // A receiver that is disabled, missing or without RabbitMQ settings is stopped.
            helper.stopReceiver();
        }
    }

    /**
     * Storage changes need no action at run time, so these handlers are empty.
     */
    @Override
    public void onDataStorageAdded(DataStorageSetting storageSetting) {
    }

    @Override
    public void onDataStorageRemoved() {
    }

    @Override
    public void onRelationshipStorageAdded(IportalRSStorageSetting storageSetting) {
    }

    @Override
    public void onRelationshipStorageRemoved() {
    }

    @Override
    public void onTileStorageAdded(IportalTileStorageSetting storageSetting) {
    }

    @Override
    public void onTileStorageRemoved() {
    }
}
