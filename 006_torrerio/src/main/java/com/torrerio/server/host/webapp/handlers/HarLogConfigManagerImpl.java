/*
 * Holds the HAR log setting and pushes each update to the service dispatcher. A null update is
 * replaced by a fresh HarLogConfig, and a read before any update returns a new default object each
 * time without storing it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HarLogConfigManager;

public class HarLogConfigManagerImpl implements HarLogConfigManager {
	private ServiceDispatcherHandler dispatcher;
	private HarLogConfig harLogConfig;

	public HarLogConfigManagerImpl(ServiceDispatcherHandler serviceDispatcherHandler) {
		this.dispatcher = serviceDispatcherHandler;
	}

	@Override
	public HarLogConfig getHarLogConfig() {
		if (harLogConfig == null) {
			return new HarLogConfig();
		} else {
			return harLogConfig;
		}
	}

	@Override
	public void update(HarLogConfig harLogConfig) {
		if (harLogConfig == null) {
			this.harLogConfig = new HarLogConfig();
		} else {
			this.harLogConfig = harLogConfig;
		}
		dispatcher.setHarLogConfig(this.harLogConfig);
	}
}
