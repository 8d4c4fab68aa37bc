/*
 * Scheduled job that reads maxRecordAge (in days) from the job data map and passes a cutoff
 * timestamp to the search messenger to delete older access records.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.search.ResourceESMessenger;

import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AccessRecordCleanupJob implements Job {

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        Object maxRecordAgeObject = jobExecutionContext.getJobDetail().getJobDataMap().get("maxRecordAge");

        // A missing or non-Integer value becomes -1, so the job then deletes nothing.
        int orgMaxRecordAge = maxRecordAgeObject instanceof Integer ? (Integer) maxRecordAgeObject : -1;
        //maxRecordAge小于0，表示用户配置有误，不删除任何数据（-1是默认值）
        if (orgMaxRecordAge > -1) {
            //为了保证maxRecordAge天之内(包括当天)的数据不被删除，需要减少一天
            long maxRecordAge = TimeUnit.DAYS.toMillis(orgMaxRecordAge - 1L);
            //为了保证maxRecordAge天之内(包括当天)的数据不被删除，需要把小时、分、秒、毫秒置为0
            long endTime = ZonedDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
                    .toInstant().toEpochMilli() - maxRecordAge;
            // Example: maxRecordAge 3 subtracts 2 days from today's midnight, so the cutoff is
            // midnight two days ago and today plus the two previous days fall on the kept side.
            ResourceESMessenger.getInstance().deleteAccessRecordsByTime(endTime);
        }

    }
}
