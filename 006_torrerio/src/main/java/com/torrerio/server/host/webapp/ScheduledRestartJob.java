/*
 * Quartz job fired by the schedule that `ScheduledRestartTask` sets up. It reads that task from
 * the job data under "task" and ignores the firing if a restart is already under way. Otherwise it
 * marks the task and the global restart flag, then runs a shutdown.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.cal10n.LocLogger;

public class ScheduledRestartJob implements Job {

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(ScheduledRestartJob.class, resourceManager);

	@Override
	public void execute(JobExecutionContext paramJobExecutionContext)
			throws JobExecutionException {

		ScheduledRestartTask task = (ScheduledRestartTask) paramJobExecutionContext
				.getJobDetail().getJobDataMap().get("task");

		// Guards against a second firing starting another shutdown while the first is still
		// running.
		if (task.isRestarting()) {
			return;
		}
                logger.warn(resourceManager.getMessage(Resource.ScheduledRestartBegin, ProductTypeUtil.getProductType().toString()));
		try {

			task.setRestarting(true);

			// The global restart flag makes `ServerDaemonClient` skip sending its quit byte to the
			// daemon when its heartbeat stops.
			Tool.setRestart(true);

			ShutdownExecutor executor = new ShutdownExecutor();
			executor.shutdown();

		} catch (Exception e) {
			// The flag is cleared on failure so that a later firing can try again.
			task.setRestarting(false);
			logger.error(resourceManager.getMessage(Resource.ScheduledRestartBeginException, ProductTypeUtil.getProductType().toString(), e.getMessage()), e);
		}
	}
}
