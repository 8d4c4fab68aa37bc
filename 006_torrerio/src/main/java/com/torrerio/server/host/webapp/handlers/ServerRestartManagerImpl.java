/*
 * Reacts to configuration events for the restartWhenCrash global property by starting or stopping
 * the handler's daemon client. It also keeps the scheduled restart setting and forwards changes to
 * the handler. Every method except the getter does nothing when the handler is null.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerRestartManager;

import org.apache.commons.lang3.ArrayUtils;

public class ServerRestartManagerImpl extends AbstractServerConfigurationListener implements ServerRestartManager {
	private static final String restartWhenCrashProperty = "restartWhenCrash";

	private BasicHandler handler;
	private ScheduledRestartSetting scheduledRestartSetting;

	public ServerRestartManagerImpl(BasicHandler handler) {
		// Starts from a default setting, and updates reject null, so getScheduledRestartSetting
		// never returns null.
		scheduledRestartSetting = new ScheduledRestartSetting();
		this.handler = handler;
	}

	@Override
	public void onGlobalPropertiesRemoved(ServerConfiguration configuration, String... names) {
		if (null == handler) {
			return;
		}

		// Removing the property starts the daemon client, the same as setting it to true.
		if (ArrayUtils.contains(names, restartWhenCrashProperty)) {
			handler.startDaemonClient();
		}
	}

	@Override
	public void onGlobalPropertyUpdated(ServerConfiguration configuration, String propertyName) {
		if (null == handler) {
			return;
		}

		if (restartWhenCrashProperty.equals(propertyName)) {
			// Boolean.valueOf is true only for "true" in any case; any other value, including
			// null, stops the client.
			boolean daemonEnabled = Boolean.valueOf(configuration.getGlobalProperties().get(propertyName));
			if (daemonEnabled) {
				handler.startDaemonClient();
			} else {
				handler.stopDaemonClient();
			}
		}
	}

	@Override
	public ScheduledRestartSetting getScheduledRestartSetting() {
		return this.scheduledRestartSetting;
	}

	@Override
	public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
		if (null == handler) {
			return;
		}

		// Only a non-null setting unequal to the stored one is kept and sent, so resending the
		// current setting triggers no task update.
		if (scheduledRestartSetting == null || scheduledRestartSetting.equals(this.scheduledRestartSetting)) {
			return;
		}

		this.scheduledRestartSetting = scheduledRestartSetting;
		handler.updateScheduledRestartTask(this.scheduledRestartSetting);
	}

}
