/*
 * Keeps one Quartz cron job for configuration backups in step with the latest backup setting.
 * `update` runs under `lock` and does nothing when the setting equals the one already applied. A
 * disabled setting removes the job. Otherwise it builds either a one-time expression for a future
 * `backupDate` (through `buildCronExpression`) or a weekly expression on `dayOfWeek`, then
 * schedules `ScheduledBackupJob` with the component in its job data. `currentSetting` and the
 * inherited `jobKey` hold the state between calls, and both are changed only while the lock is
 * held.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.config.ConfigBackupComponent;
import com.torrerio.server.config.ScheduledBackupSetting;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.quartz.SchedulerException;

public class ScheduledBackupTaskManager extends ScheduledTaskBase {

    private static final String backupJobName = "scheduledBackupJob";
    private static final String backupTriggerName = "scheduledBackupTrigger";
    private static final String backupTriggerGroup = "scheduledBackupTriggerGroup";
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Eagerly created single instance; the private constructor leaves `getInstance` as the only
     * way to reach it.
     */
    private static ScheduledBackupTaskManager instance = new ScheduledBackupTaskManager();
    private ScheduledBackupSetting currentSetting;
    private ScheduledBackupTaskManager(){}
    public static ScheduledBackupTaskManager getInstance(){
        return instance;
    }

    public void update(ConfigBackupComponent component, ScheduledBackupSetting setting) {
        try {
            this.lock.lock();
            // An equal setting returns early, so saving unchanged settings never reschedules or
            // re-adds the job.
            if (this.currentSetting != null && this.currentSetting.equals(setting)) {
                return;
            }
            // Cleared up front so every exit that does not reach a successful schedule leaves no
            // setting recorded. The same setting is then retried on the next call instead of being
            // skipped as equal.
            this.currentSetting = null;
            if (!setting.enabled) {
                removeTask();
                this.currentSetting = setting;
                return;
            }
            String cronExpression = null;
            if (StringUtils.isNotBlank(setting.backupDate)) {
                cronExpression = buildCronExpression(setting.backupDate, setting.backupTime.hour, setting.backupTime.minute);
            } else {
                // Weekly form. For example, minute 30, hour 2 and dayOfWeek "MON" give "0 30 2 ? *
                // MON".
                cronExpression = String.format("0 %d %d ? * %s", setting.backupTime.minute, setting.backupTime.hour, setting.dayOfWeek);
            }
			// Null means the one-time date was unparsable or already past. The existing job is
			// left as it is, and currentSetting stays null.
			if (cronExpression == null) {
				return;
			}
            ScheduledTaskParameter parameter = new ScheduledTaskParameter();
            parameter.expression = cronExpression;
            parameter.jobClass = ScheduledBackupJob.class;
            parameter.triggerName = ScheduledBackupTaskManager.backupTriggerName;
            parameter.triggerGroup = backupTriggerGroup;
            parameter.jobName = backupJobName;
            // The job reads the component back from its job data under the key "component".
            parameter.customParameter.put("component", component);
            scheduleTask(parameter);
            this.currentSetting = setting;
        } catch (SchedulerException e) {

            logger.error("Start scheduled backup task failed, reason: " + e.getMessage());
        } finally {
            this.lock.unlock();
        }
    }
}
