/*
 * Forwards configuration change callbacks to the server: with event logs to applyConfigWithEvents,
 * and without them to applyConfig.
 */
package com.torrerio.server.impl;

import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;

import java.util.List;

/**
 * 配置修改监听器实现
 *
 */
public class ConfigChangeListener implements ConfigListener {

	private ServerImpl server;
	
	public ConfigChangeListener(ServerImpl server){
		this.server=server;
	}
	
	public void handleChange(Config config, List<ServiceConfigEventLog> logs) {
		server.applyConfigWithEvents(config, logs);

	}

	public void handleChange(Config config) {
		server.applyConfig(config);

	}

}
