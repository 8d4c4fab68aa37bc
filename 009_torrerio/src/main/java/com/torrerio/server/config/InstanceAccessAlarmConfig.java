/*
 * Holds the switch for instance-access alarms and its increment count, which default to off and 5.
 * It has a copy constructor and value equality over both fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 实例访问告警配置
 * 
 */
public class InstanceAccessAlarmConfig implements Serializable {
    private static final long serialVersionUID = -2173660661073364333L;

    public boolean enabled;
    public int accessIncrementTimes;

    public InstanceAccessAlarmConfig() {
        this.enabled = false;
        this.accessIncrementTimes = 5;
    }

    /**
     * 根据已有的InstanceAccessAlarmConfig对象指定的实例访问告警配置信息生成一个新的实例访问告警配置对象。
     * 
     * @param instanceAccessAlarmConfig 现有的实例访问告警配置对象
     */
    public InstanceAccessAlarmConfig(InstanceAccessAlarmConfig instanceAccessAlarmConfig) {
        // The defaults are set first, so a null source leaves the alarm off with a count of 5
        // instead of zeros.
        this();
        if (instanceAccessAlarmConfig == null)
            return;

        this.enabled = instanceAccessAlarmConfig.enabled;
        this.accessIncrementTimes = instanceAccessAlarmConfig.accessIncrementTimes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals (java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so no separate null check is needed; instances of a
        // subclass can match.
        if (obj instanceof InstanceAccessAlarmConfig) {
            InstanceAccessAlarmConfig other = (InstanceAccessAlarmConfig)obj;

            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.enabled, other.enabled);
            equalsBuilder.append(this.accessIncrementTimes, other.accessIncrementTimes);

            return equalsBuilder.isEquals();
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // With the defaults: 1421*1423 + 1 = 2022084 (false adds 1, true adds 0). Then
        // 2022084*1423 + 5 overflows the int range and wraps to -1417541759.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1421, 1423);

        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.accessIncrementTimes);

        return hashCodeBuilder.toHashCode();
    }
}
