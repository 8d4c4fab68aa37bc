/*
 * Periodically restarts workers picked from the worker manager's current set, but only when
 * auto-recycling is enabled in its multi-worker settings. start() builds a resource-based picker
 * from the monitor and schedules a WorkerRestart task on a static timer shared by every instance
 * of this class. Each run asks the picker which worker ids to restart and restarts them in turn.
 * stop() cancels that shared timer for all instances.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.RestartMode;
import com.torrerio.services.util.LogUtil;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.cal10n.LocLogger;

public class DefaultMultiWorkerRestarterManager implements Lifecycle {

	private DefaultMultiWorkerManager workerManager;

	private RestartWorkerPicker workerPicker;

	private WorkerMonitor monitor;

	/**
	 * Static and created as a daemon, so its thread never keeps the JVM alive and every instance
	 * schedules on it.
	 */
	protected static volatile Timer workerRestarerTimer = new Timer(
			"workerRestarer", true);

	protected WorkerRestart workerRestart = new WorkerRestart();

	private static final LocLogger logger = LogUtil
			.getLocLogger(DefaultMultiWorkerRestarterManager.class);

	public DefaultMultiWorkerRestarterManager(
			DefaultMultiWorkerManager workerManager, WorkerMonitor monitor) {
		this.workerManager = workerManager;
		this.monitor = monitor;
	}

	@Override
	public void start() {
		if (workerManager == null) {
			return;
		}
		MultiWorkerSetting workerSetings = workerManager
				.getMultiWorkerSetting();
		if (workerSetings == null || workerSetings.workerRecycle == null) {
			return;
		}
		AutoRecycleWorkers autoRecycleWorker = workerSetings.workerRecycle;
		if (!autoRecycleWorker.enabled) {
			return;
		}
		WorkerPickerFactory workerPickerFactory = new WorkerPickerFactory();
		workerPickerFactory
				.setRestartMode(RestartMode.RESOURCE_BASED_RESTART);
		// Any picker installed through setWorkerPicker is replaced here on each enabled start.
		this.workerPicker = workerPickerFactory.create(monitor);
		// A stop cancels the shared timer; a manager started after that gets a new one.
		if (workerRestarerTimer == null) {
			workerRestarerTimer = new Timer("workerRestarer", true);
		}
		// A TimerTask can be scheduled only once, so the previous task is cancelled and a fresh
		// one is created; calling start twice leaves one task running.
		workerRestart.cancel();
		workerRestart = new WorkerRestart();
		// Fixed-delay schedule whose first run comes one period after start: checkPeriodHours 2
		// gives 2*60*60*1000 = 7,200,000 ms.
		workerRestarerTimer.schedule(workerRestart,
				autoRecycleWorker.checkPeriodHours * 60 * 60 * 1000,
				autoRecycleWorker.checkPeriodHours * 60 * 60 * 1000);
	}

	protected class WorkerRestart extends TimerTask {

		@Override
		public void run() {
			// An exception escaping run() ends the timer's thread, so later runs stop for every
			// instance.
			Set<String> availableWorkerIds = workerManager.getWorkerIds();
			List<String> restartWorkers = workerPicker
					.pickWorker(availableWorkerIds);
			for (String restartWorker : restartWorkers) {
				workerManager.restartWorker(restartWorker);
			}
		}
	}

	@Override
	public void stop() {
		if (workerRestarerTimer != null) {
			workerRestarerTimer.cancel();
			workerRestarerTimer = null;
		}
	}

	public RestartWorkerPicker getWorkerPicker() {
		return workerPicker;
	}

	public void setWorkerPicker(RestartWorkerPicker workerPicker) {
		this.workerPicker = workerPicker;
	}
}
