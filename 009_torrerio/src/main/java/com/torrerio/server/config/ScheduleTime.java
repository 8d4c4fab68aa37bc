/*
 * Holds an hour and minute pair for a schedule, with value equality and a field-by-field copy.
 * Nothing here limits the range; ScheduledBackupSetting.check enforces hour 0-23 and minute 0-59.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ScheduleTime {

    /**
     * 时间：小时
     */
    public int hour;

    /**
     * 时间：分钟
     */
    public int minute;

    public ScheduleTime() {
    }

    public ScheduleTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Returns an independent instance so a copied setting can be edited without changing this one.
     */
    public ScheduleTime copy() {
        ScheduleTime scheduleTime = new ScheduleTime();
        scheduleTime.hour = this.hour;
        scheduleTime.minute = this.minute;

        return scheduleTime;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd; hashCode and equals use the same
        // two fields, so equal times hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1385, 1387);
        hashCodeBuilder.append(this.hour);
        hashCodeBuilder.append(this.minute);

        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ScheduleTime)) {
            return false;
        }

        ScheduleTime that = (ScheduleTime) obj;

        return new EqualsBuilder()
                .append(this.hour, that.hour)
                .append(this.minute, that.minute)
                .isEquals();
    }
}
