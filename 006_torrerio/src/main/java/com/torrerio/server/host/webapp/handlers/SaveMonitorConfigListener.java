/*
 * Writes monitor configuration changes to the config through a ConfigWriter. Each callback pauses
 * the ConfigMonitor, makes the matching writer call, and resumes the monitor in a finally block,
 * so the monitor resumes even when the write throws. onRabbitMQConfigUpdated is the one callback
 * that writes nothing.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.nodemonitor.MonitorManagerListener;

import java.util.List;

public class SaveMonitorConfigListener implements MonitorManagerListener {

	/**
	 * Each callback wraps its write between pause and resume; keep that pairing in any callback
	 * added here.
	 */
	private ConfigMonitor configMonitor;
	/**
	 * Receives every change as passed in; this class adds no checks or merging of its own.
	 */
	private ConfigWriter configWriter;

	public SaveMonitorConfigListener(ConfigMonitor fileMonitor, ConfigWriter configWriter) {
		this.configMonitor = fileMonitor;
		this.configWriter = configWriter;
	}

	/**
	 * 以下方法用于保存修改的监控配置到配置文件
	 */

	@Override
	public void onAlarmConfigAdded(AlarmConfig alarmRule) {
		// Pause comes before the try, so a pause that throws skips both the write and the resume.
		configMonitor.pause();
		try {
			configWriter.addAlarmConfig(alarmRule);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onAlarmConfigsRemoved(List<String> alarmRuleNames) {
		configMonitor.pause();
		try {
			// All names are removed within one pause. A failure part-way leaves earlier names
			// removed and later ones in place, and the monitor still resumes.
			for (String name : alarmRuleNames) {
				configWriter.removeAlarmConfig(name);
			}
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onAlarmConfigUpdated(AlarmConfig alarmRule) {
		configMonitor.pause();
		try {
			configWriter.updateAlarmConfig(alarmRule);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {
		configMonitor.pause();
		try {
			configWriter.addMonitorNode(monitorNodeInfo);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onMonitorNodeRemoved(String nodeID) {
		configMonitor.pause();
		try {
			configWriter.removeMonitorNode(nodeID);
		} finally {
			configMonitor.resume();
		}

	}

	@Override
	public void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo) {
		configMonitor.pause();
		try {
			configWriter.updateMonitorNode(monitorNodeInfo);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onMonitorSenderUpdated(MonitorSenderConfig senderConfig) {
		configMonitor.pause();
		try {
			configWriter.updateMonitorSender(senderConfig);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onMonitorReceiverUpdated(MonitorReceiverConfig receiverConfig) {
		configMonitor.pause();
		try {
			configWriter.updateMonitorReceiverConfig(receiverConfig);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig) {
	}

	@Override
	public void onDataStorageAdded(DataStorageSetting storageSetting) {
		configMonitor.pause();
		try {
			configWriter.addDataStorageNode(storageSetting);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onDataStorageRemoved() {
		// The remove calls for data, relationship and tile storage take no identifier.
		configMonitor.pause();
		try {
			configWriter.removeDataStorageNode();
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onRelationshipStorageAdded(IportalRSStorageSetting storageSetting) {
		configMonitor.pause();
		try {
			configWriter.addIportalRSStorageSetting(storageSetting);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onRelationshipStorageRemoved() {
		configMonitor.pause();
		try {
			configWriter.removeIportalRSStorageSetting();
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onTileStorageAdded(IportalTileStorageSetting storageSetting) {
		configMonitor.pause();
		try {
			configWriter.addIportalTileStorageSetting(storageSetting);
		} finally {
			configMonitor.resume();
		}
	}

	@Override
	public void onTileStorageRemoved() {
		configMonitor.pause();
		try {
			configWriter.removeIportalTileStorageSetting();
		} finally {
			configMonitor.resume();
		}
	}
}
