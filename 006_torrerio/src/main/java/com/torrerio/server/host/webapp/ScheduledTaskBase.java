/*
 * Shared base for the backup and restart schedulers. It keeps the `JobKey` of the one job a
 * subclass owns and adds, updates or deletes that job through `ScheduledTaskManager`. It also
 * turns a "yyyy-MM-dd" date plus hour and minute into a one-time cron expression, but only when
 * that moment lies in the future.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

public class ScheduledTaskBase {

    static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    static LocLogger logger = LogUtil.getLocLogger(ScheduledTaskBase.class,resourceManager);
    /**
     * Null while no job is registered. `scheduleTask` sets it, and `removeTask` clears it after
     * deleting the job.
     */
    JobKey jobKey = null;

    boolean isFutureTime(String date, int hour, int minute) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            // Hour and minute are not zero-padded, so hour 2 and minute 5 give "... 2:5:00".
            // `SimpleDateFormat` accepts this for HH and mm.
            d = df.parse(date + " " + hour + ":" + minute + ":00");
        } catch (ParseException e) {
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartParamException,"backupData"));
            return false;
        }
        if (d.before(new Date())) {
            return false;
        }
        return true;
    }

    void removeTask() throws SchedulerException {
        if (jobKey != null) {
            ScheduledTaskManager.getInstance().deleteTask(jobKey);
            jobKey = null;
        }
    }

    void scheduleTask(ScheduledTaskParameter parameter) throws SchedulerException {
        if (this.jobKey == null) {
            // The first call adds the job and stores its key. Later calls update it using the
            // trigger and job names in the parameter.
            jobKey = ScheduledTaskManager.getInstance().addTask(parameter);
        }else {
            ScheduledTaskManager.getInstance().updateTask(parameter);
        }
    }

    String buildCronExpression(String date, int hour, int minute) {
        String cronExpression = null;
        // A past or unparsable moment yields null, and callers treat null as "schedule nothing".
        if (this.isFutureTime(date, hour, minute)) {
            String[] tmp = date.split("-"); // yyyy-MM-dd
            // Maps the date parts to Quartz fields: seconds, minutes, hours, day, month, "?",
            // year. For example, day 07, month 03, hour 2 and minute 30 give "0 30 2 07 03 ?
            // <year>".
            cronExpression = String.format("0 %d %d %s %s ? %s", minute, hour, tmp[2], tmp[1], tmp[0]);
        }
        return cronExpression;
    }
}
