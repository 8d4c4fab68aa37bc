/*
 * Acts as one ConfigMonitor by forwarding every lifecycle call and every listener registration to
 * a list of inner monitors, in the order they were passed to the constructor.
 */
package com.torrerio.server.config.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigMonitor;

import java.util.List;
import java.util.function.Consumer;

@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class CombinedConfigMonitor implements ConfigMonitor {
	private List<ConfigMonitor> monitors = Lists.newArrayList();

	// The list built from the arguments replaces the initial empty list. Null entries are kept
	// here and skipped when calls are forwarded.
	public CombinedConfigMonitor(ConfigMonitor... configFileMonitors) {
		this.monitors = Lists.newArrayList(configFileMonitors);
	}

	@Override
	public void pause() {
		forEachMonitor(monitor -> monitor.pause());
	}

	@Override
	public void resume() {
		forEachMonitor(monitor -> monitor.resume());
	}

	@Override
	public void start() {
		forEachMonitor(monitor -> monitor.start());

	}

	@Override
	public void stop() {
		forEachMonitor(monitor -> monitor.stop());
	}

	@Override
	public void addListener(ConfigListener configListener) {
		forEachMonitor(monitor -> monitor.addListener(configListener));
	}

	// Returns the same list that later calls iterate over, so monitors added or removed through it
	// change where those calls go.
	public List<ConfigMonitor> getInnerMonitors(){
		return monitors;
	}

	// Calls the consumer on each non-null monitor in list order; an empty list does nothing.
	private void forEachMonitor(Consumer<ConfigMonitor> consumer) {
		if (monitors.size() == 0) {
			return;
		}
		for (ConfigMonitor monitor : monitors) {
			if (monitor != null) {
				consumer.accept(monitor);
			}
		}
	}
}
