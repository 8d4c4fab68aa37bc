/*
 * Describes an automatic backup schedule, run either on one calendar date or on given weekdays at
 * a ScheduleTime, with copy, equality and a check that validates the fields when enabled. check
 * turns the fields into a Quartz cron string and lets CronExpression judge it, so each failure
 * surfaces as IllegalArgumentException.
 */
package com.torrerio.server.config;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.time.DateUtils;
import org.quartz.CronExpression;

/**
 * 自动备份设置
 */
public class ScheduledBackupSetting {

    /**
     * 是否启用自动备份
     */
    public boolean enabled;
    
    /**
     * 备份日期
     */
    public String backupDate;

    /**
     * 备份星期
     */
    public String dayOfWeek;

    /**
     * 备份时间
     */
    public ScheduleTime backupTime;

    /**
     * Deep-copies backupTime so the copy's time can change on its own; the strings can be shared.
     */
    public final ScheduledBackupSetting copy() {
        ScheduledBackupSetting scheduledBackupSetting = new ScheduledBackupSetting();
        scheduledBackupSetting.dayOfWeek = this.dayOfWeek;
        scheduledBackupSetting.enabled = this.enabled;
        scheduledBackupSetting.backupDate = this.backupDate;

        if (this.backupTime != null) {
            scheduledBackupSetting.backupTime = this.backupTime.copy();
        }

        return scheduledBackupSetting;
    }

    @Override
    public boolean equals(Object objToEqual) {

        if (objToEqual == null) {
            return false;
        }

        if (!(objToEqual instanceof ScheduledBackupSetting)) {
            return false;
        }

        ScheduledBackupSetting rightEntity = (ScheduledBackupSetting) objToEqual;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.enabled, rightEntity.enabled);
        // backupTime is compared with ScheduleTime.equals, so separate but equal times count as
        // equal; hashCode appends the same four fields.
        equalsBuilder.append(this.backupTime, rightEntity.backupTime);
        equalsBuilder.append(this.backupDate, rightEntity.backupDate);
        equalsBuilder.append(this.dayOfWeek, rightEntity.dayOfWeek);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1285, 1287);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.backupTime);
        hashCodeBuilder.append(this.backupDate);
        hashCodeBuilder.append(this.dayOfWeek);

        return hashCodeBuilder.toHashCode();
    }

    public void check() {

        // A disabled setting passes without any validation, even if its fields are blank or out of
        // range.
        if (!enabled) {
            return;
        }

        // At least one of backupDate or dayOfWeek must be non-blank; if both are set, backupDate
        // wins below.
        if (StringUtils.isBlank(backupDate) && StringUtils.isBlank(dayOfWeek)) {
            throw new IllegalArgumentException("scheduledRebootSetting is invalid");
        }

        // Once enabled, backupTime must be non-null.
        if (backupTime == null) {
            throw new IllegalArgumentException("backupTime should not be null");
        }

        if (backupTime.hour < 0 || backupTime.hour > 23) {
            throw new IllegalArgumentException("hour in backupTime should between 0 and 23");
        }

        if (backupTime.minute < 0 || backupTime.minute > 59) {
            throw new IllegalArgumentException("minute in backupTime should between 0 and 59");
        }

        String cron = null;
        if (StringUtils.isNotBlank(backupDate)) {
            try {
                // Strict parsing rejects text that does not exactly fit yyyy-MM-dd, such as month
                // 13, before the string is split.
                DateUtils.parseDateStrictly(backupDate, "yyyy-MM-dd");
            } catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }

            // seconds minutes hours dayofmonth month dayofWeek [year]
            String[] parts = backupDate.split("-");
            // parts holds year, month and day in that order, giving a one-time cron for that day
            // only, with day-of-week left as ? because Quartz allows only one of the two day
            // fields.
            cron = String.format("0 %d %d %s %s ? %s", backupTime.minute, backupTime.hour, parts[2], parts[1], parts[0]);
        } else if (StringUtils.isNotBlank(dayOfWeek)) {
            // Weekly form with dayOfWeek inserted unchecked, e.g. minute 30, hour 2, MON gives "0
            // 30 2 ? * MON"; the cron parse below rejects a bad value.
            cron = String.format("0 %d %d ? * %s", backupTime.minute, backupTime.hour, dayOfWeek);
        }

        try {
            // cron is non-null here because one field passed the blank check; the object is built
            // only to validate and is discarded.
            new CronExpression(cron);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


}
