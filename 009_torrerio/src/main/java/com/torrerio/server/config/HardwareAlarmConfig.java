/*
 * Holds the on/off switch and the percentage thresholds for CPU and memory alarms. The no-argument
 * constructor sets the defaults, and the copy constructor reuses them. Equality and hashing cover
 * all five fields, so two configs match only when the switch and all four thresholds match.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 硬件告警配置
 * 
 */
public class HardwareAlarmConfig implements Serializable {
    private static final long serialVersionUID = -3261883044563469174L;

    /**
     * 是否启用，默认是关闭的
     */
    public boolean enabled;

    /**
     * CPU利用率提示阈值百分比，默认75%
     */
    public double cpuWarningLevel;

    /**
     * CPU利用率严重阈值百分比，默认85%
     */
    public double cpuSeverityLevel;

    /**
     * 内存利用率提示阈值百分比，默认75%
     */
    public double memoryWarningLevel;

    /**
     * 内存利用率严重阈值百分比，默认85%
     */
    public double memorySeverityLevel;

    public HardwareAlarmConfig() {
        this.enabled = false;
        this.cpuWarningLevel = 75;
        this.cpuSeverityLevel = 85;
        this.memoryWarningLevel = 75;
        this.memorySeverityLevel = 85;
    }

    /**
     * HardwareAlarmConfig对象指定的硬件告警配置信息生成一个新的硬件告警配置对象。
     *
     * @param hardWareAlarmConfig 现有的硬件告警配置对象
     */
    public HardwareAlarmConfig(HardwareAlarmConfig hardWareAlarmConfig) {
        // Runs the default constructor first, so a null source leaves alarms off with thresholds
        // of 75 and 85 rather than all zeros.
        this();
        if (hardWareAlarmConfig == null)
            return;
        enabled = hardWareAlarmConfig.enabled;
        cpuWarningLevel = hardWareAlarmConfig.cpuWarningLevel;
        cpuSeverityLevel = hardWareAlarmConfig.cpuSeverityLevel;
        memoryWarningLevel = hardWareAlarmConfig.memoryWarningLevel;
        memorySeverityLevel = hardWareAlarmConfig.memorySeverityLevel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals (java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        // The instanceof test also rejects null, and it lets an instance of a subclass compare
        // equal to this class when all five fields match.
        if (obj instanceof HardwareAlarmConfig) {
            HardwareAlarmConfig other = (HardwareAlarmConfig)obj;

            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.enabled, other.enabled);
            // EqualsBuilder compares doubles by their long bit patterns, so NaN matches NaN while
            // 0.0 and -0.0 differ.
            equalsBuilder.append(this.cpuWarningLevel, other.cpuWarningLevel);
            equalsBuilder.append(this.cpuSeverityLevel, other.cpuSeverityLevel);
            equalsBuilder.append(this.memoryWarningLevel, other.memoryWarningLevel);
            equalsBuilder.append(this.memorySeverityLevel, other.memorySeverityLevel);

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
        // HashCodeBuilder needs both seeds to be odd. Each append multiplies the running total by
        // 1323 before adding the field's hash, so the order of appends shapes the result. Doubles
        // are hashed through their bit patterns, which agrees with equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1321, 1323);

        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.cpuWarningLevel);
        hashCodeBuilder.append(this.cpuSeverityLevel);
        hashCodeBuilder.append(this.memoryWarningLevel);
        hashCodeBuilder.append(this.memorySeverityLevel);

        return hashCodeBuilder.toHashCode();
    }
}
