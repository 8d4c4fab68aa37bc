/*
 * Quartz job that makes one configuration backup named after the current time. It takes the
 * ConfigBackupComponent stored under "component" in the job data map, logs the start at warn level
 * with the product type, and calls backup.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.commontypes.BackupParameter;
import com.torrerio.server.config.ConfigBackupComponent;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.cal10n.LocLogger;

public class ScheduledBackupJob implements Job {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(ScheduledBackupJob.class, resourceManager);

    @Override
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        JobDetail jobDetail = context.getJobDetail();
        JobDataMap data = jobDetail.getJobDataMap();
        // The job data must hold a ConfigBackupComponent under this key; a missing entry fails
        // with NullPointerException at the backup call.
        ConfigBackupComponent component = (ConfigBackupComponent) data.get("component");
        BackupParameter parameter = new BackupParameter();
        // 备份文件名称 : 当前系统时间。格式为：yyyy-MM-dd-HHmmss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        // A run at 09:05:07 gets a name ending in "-090507". A new formatter is made on each run,
        // so no formatter is shared between runs.
        parameter.backupFileName = sdf.format(new Date());
        logger.warn(resourceManager.getMessage(Resource.ScheduledBackupBegin, new Object[] {ProductTypeUtil.getProductType().toString()}));
        try {
            component.backup(parameter);
        } catch (IOException e) {
            // The IOException is only logged, so Quartz treats the run as finished normally; other
            // exceptions from backup propagate out of execute.
            logger.error(resourceManager.getMessage(Resource.ScheduledBackupBeginException, new Object[] {ProductTypeUtil.getProductType().toString(), e.getMessage()}));
        }
    }
}
