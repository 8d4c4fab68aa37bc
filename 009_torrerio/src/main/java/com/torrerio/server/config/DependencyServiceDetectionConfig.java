/*
 * Settings for periodic dependency-service detection: an on/off flag, a period, a timeout and a
 * failure threshold. They start disabled, with 5, 30 and 10. The setters clamp input that is out
 * of range. equals, hashCode and toString all cover the same four fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DependencyServiceDetectionConfig implements Serializable {
    // 是否启用
    private boolean enabled = false;
    // 间隔，单位秒
    private int periodSeconds = 5;
    // 超时时间，单位秒
    private int timeoutSeconds = 30;
    // 失败阈值
    private int failureThreshold = 10;

    /**
     * Copies the four fields directly, so the values bypass the setter clamps. The source must be
     * non-null.
     */
    public DependencyServiceDetectionConfig(DependencyServiceDetectionConfig dependencyServicesProbesConfig) {
        this.enabled = dependencyServicesProbesConfig.enabled;
        this.periodSeconds = dependencyServicesProbesConfig.periodSeconds;
        this.timeoutSeconds = dependencyServicesProbesConfig.timeoutSeconds;
        this.failureThreshold = dependencyServicesProbesConfig.failureThreshold;
    }

    public DependencyServiceDetectionConfig() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPeriodSeconds() {
        return periodSeconds;
    }

    public void setPeriodSeconds(int periodSeconds) {
        // A negative period is stored as 0, for example -3 becomes 0. Zero itself is kept.
        if (periodSeconds < 0) {
            periodSeconds = 0;
        }
        this.periodSeconds = periodSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        // Same floor as the period: a negative timeout is stored as 0.
        if (timeoutSeconds < 0) {
            timeoutSeconds = 0;
        }
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getFailureThreshold() {
        return failureThreshold;
    }

    public void setFailureThreshold(int failureThreshold) {
        // Through this setter the threshold never drops below one: 0 or -5 are both stored as 1.
        if (failureThreshold < 1) {
            failureThreshold = 1;
        }
        this.failureThreshold = failureThreshold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals
        // this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DependencyServiceDetectionConfig that = (DependencyServiceDetectionConfig) o;

        return new EqualsBuilder()
                .append(enabled, that.enabled)
                .append(periodSeconds, that.periodSeconds)
                .append(timeoutSeconds, that.timeoutSeconds)
                .append(failureThreshold, that.failureThreshold)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return new HashCodeBuilder(17, 37)
                .append(enabled)
                .append(periodSeconds)
                .append(timeoutSeconds)
                .append(failureThreshold)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "DependencyServiceDetectionConfig{" +
                "enabled=" + enabled +
                ", periodSeconds=" + periodSeconds +
                ", timeoutSeconds=" + timeoutSeconds +
                ", failureThreshold=" + failureThreshold +
                '}';
    }
}
