/*
 * Turns a restart setting into a single Quartz cron job, either one-time on `restartDate` or
 * weekly on `dayOfWeek`, that fires `ScheduledRestartJob`. The task passes itself into the job
 * data, so the job can read and set the `restarting` flag. Unlike the backup manager,
 * `currentSetting` is recorded before scheduling and cleared only when Quartz throws. As a result,
 * a past or unparsable date still counts as applied, and the same setting is then skipped.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.host.webapp.resource.Resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.SchedulerException;

public class ScheduledRestartTask extends ScheduledTaskBase {

    private static final String restartJobName = "scheduledRestartJob";
    private static final String restartTriggerName = "scheduledRestartTrigger";
    private static final String restartTriggerGroup = "scheduledRestartTriggerGroup";
    private final ReentrantLock lock = new ReentrantLock();

    private ScheduledRestartSetting currentSetting = null;
    /**
     * Set by `ScheduledRestartJob` for as long as a shutdown it started is in progress. The job's
     * guard reads it to ignore repeated firings.
     */
    private boolean restarting = false;

    public void update(ScheduledRestartSetting setting){
        try {
            this.lock.lock();
            // An equal setting leaves the existing schedule untouched.
            if (this.currentSetting != null && setting.equals(this.currentSetting)) {
                return;
            }

            // Recorded before anything is scheduled. When `buildCronExpression` later returns
            // null, this setting still counts as applied for the equality check above.
            this.currentSetting = setting;
            if (!this.currentSetting.enabled) {
                removeTask();
                return;
            }
            String cronExpression = null;
            // Only a non-null `restartDate` selects the one-time form. Otherwise the weekly form
            // is used, for example "0 0 3 ? * SUN" for hour 3 and minute 0.
            if (this.currentSetting.restartDate != null) {
                cronExpression = buildCronExpression(setting.restartDate, setting.restartTime.hour, setting.restartTime.minute);
            }else {
                cronExpression = String.format("0 %d %d ? * %s", this.currentSetting.restartTime.minute, this.currentSetting.restartTime.hour, this.currentSetting.dayOfWeek);
            }
			if (cronExpression == null) {
				return;
			}
            ScheduledTaskParameter parameter = new ScheduledTaskParameter();
            parameter.expression = cronExpression;
            parameter.jobClass = ScheduledRestartJob.class;
            // The job retrieves this instance through the key "task".
            parameter.customParameter.put("task", this);
            parameter.jobName = restartJobName;
            parameter.triggerGroup = restartTriggerGroup;
            parameter.triggerName = restartTriggerName;
            scheduleTask(parameter);
        } catch (SchedulerException e) {
            // Reset so the same setting is not treated as applied and will be scheduled again on
            // the next call.
            this.currentSetting = null;
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartInitException,e.getMessage()));
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Parses the date together with an unpadded "hour:minute:00". It returns false when parsing
     * fails, which is also logged, or when the moment is not after now.
     */
    private boolean isRestartDateValid(ScheduledRestartSetting setting) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(setting.restartDate + " " + setting.restartTime.hour + ":" + setting.restartTime.minute + ":00");
        } catch (ParseException e) {
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartParamException,"restartDate"));
            return false;
        }
        if (date.before(new Date())) {
            return false;
        }
        return true;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean isRestarting) {
        this.restarting = isRestarting;
    }
}
