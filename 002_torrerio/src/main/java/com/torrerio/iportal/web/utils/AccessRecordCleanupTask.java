/*
 * Singleton that keeps the Quartz access-record cleanup job in step with the latest cleanup
 * setting. update removes any job this instance scheduled for the previous setting, then schedules
 * AccessRecordCleanupJob with the new cron frequency and maxRecordAge. It does this only when the
 * setting is enabled, the age is non-negative and the cron expression has a future fire time. A
 * lock serializes updates so that setting and jobKey change together.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.server.config.ResourceAccessRecordCleanupSetting;
import com.torrerio.server.impl.ScheduledTaskManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.cal10n.LocLogger;

public class AccessRecordCleanupTask {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(AccessRecordCleanupTask.class, resourceManager);

    private static AccessRecordCleanupTask instance = new AccessRecordCleanupTask();

    private final static String jobName = "accessRecordCleanupJob";
    private final static String triggerName = "accessRecordCleanupTrigger";
    private final static String triggerGroup = "accessRecordCleanupTriggerGroup";

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Key of the job scheduled by the last successful update; null when this instance has no job
     * scheduled.
     */
    private JobKey jobKey = null;
    /**
     * Last setting accepted; compared with equals so that resubmitting an identical setting leaves
     * the existing job untouched.
     */
    private ResourceAccessRecordCleanupSetting setting = null;

    private AccessRecordCleanupTask() {
    }

    public static AccessRecordCleanupTask getInstance() {
        return instance;
    }

    public static void setInstance(AccessRecordCleanupTask instance) {
        AccessRecordCleanupTask.instance = instance;
    }

    public void update(ResourceAccessRecordCleanupSetting newSetting) {
        try {
            lock.lock();
            if (newSetting == null) {
                return;
            }
            if (newSetting.equals(setting)) {
                return;
            }

            // The new setting is stored before the checks below, so a disabled or invalid setting
            // is still remembered: the old job is already gone, and repeating the same setting
            // later returns early.
            setting = newSetting;

            if (jobKey != null) {
                ScheduledTaskManager.getInstance().deleteTask(jobKey);
                jobKey = null;
            }

            if (!setting.enabled) {
                return;
            }

            //maxRecordAge小于0，表示用户配置有误，不开启定时任务
            if (setting.maxRecordAge < 0) {
                return;
            }

            if (!isCronValid(setting.frequency)) {
                return;
            }

            ScheduledTaskParameter parameter = new ScheduledTaskParameter();
            parameter.expression = setting.frequency;
            parameter.jobClass = AccessRecordCleanupJob.class;
            // The age travels in the job data map under the key that AccessRecordCleanupJob reads
            // back.
            parameter.customParameter.put("maxRecordAge", setting.maxRecordAge);
            parameter.jobName = jobName;
            parameter.triggerGroup = triggerGroup;
            parameter.triggerName = triggerName;

            jobKey = ScheduledTaskManager.getInstance().addTask(parameter);
        } catch (SchedulerException e) {
            // On a scheduler error the setting is already recorded while jobKey is null, so a
            // retry with an identical setting returns early without scheduling.
            logger.error("There is an exception when initialization access record cleanup task! Info: {}", e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    private static boolean isCronValid(String frequency) {
        boolean isValid;
        try {
            // An expression that fails to parse throws and counts as invalid; one that parses but
            // has no fire time after now also counts as invalid.
            Date nextExecuteTime = CronScheduleBuilder.cronSchedule(frequency)
                    .build().getFireTimeAfter(new Date());
            isValid = nextExecuteTime != null;

        } catch (Exception e) {
            isValid = false;
            logger.warn("The frequency cron expression '{}' for access record cleanup task is invalid.", frequency);
        }
        return isValid;
    }
}
