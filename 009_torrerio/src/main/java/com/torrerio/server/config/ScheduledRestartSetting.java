/*
 * Holds a scheduled restart: whether it is enabled, an optional date, optional weekdays and a
 * RestartTime, with copy and value equality. Unlike ScheduledBackupSetting it has no check method,
 * so no field is validated here.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 配置文件中定时重启设置
 */
public class ScheduledRestartSetting {

    /**
     * 是否启用定时重启
     */
    public boolean enabled;

    /**
     * 启动日期
     */
    public String restartDate;

    /**
     * 启动星期
     */
    public String dayOfWeek;

    /**
     * 启动时间
     */
    public RestartTime restartTime;

    /**
     * restartTime is copied through its own copy() when present, so the new object does not share
     * it; a null time stays null.
     */
    public final ScheduledRestartSetting copy() {
        ScheduledRestartSetting scheduledRebootSetting = new ScheduledRestartSetting();
        scheduledRebootSetting.dayOfWeek = this.dayOfWeek;
        scheduledRebootSetting.enabled = this.enabled;
        scheduledRebootSetting.restartDate = this.restartDate;

        if (this.restartTime != null) {
            scheduledRebootSetting.restartTime = this.restartTime.copy();
        }

        return scheduledRebootSetting;
    }

    @Override
    public boolean equals(Object objToEqual) {

        if (objToEqual == null) {
            return false;
        }

        if (!(objToEqual instanceof ScheduledRestartSetting)) {
            return false;
        }

        ScheduledRestartSetting rightEntity = (ScheduledRestartSetting) objToEqual;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.enabled, rightEntity.enabled);
        equalsBuilder.append(this.restartTime, rightEntity.restartTime);
        equalsBuilder.append(this.restartDate, rightEntity.restartDate);
        equalsBuilder.append(this.dayOfWeek, rightEntity.dayOfWeek);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same odd seeds as ScheduledBackupSetting, which is harmless because equals
        // rejects the other type; it appends the same four fields as equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1285, 1287);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.restartTime);
        hashCodeBuilder.append(this.restartDate);
        hashCodeBuilder.append(this.dayOfWeek);

        return hashCodeBuilder.toHashCode();
    }
}
