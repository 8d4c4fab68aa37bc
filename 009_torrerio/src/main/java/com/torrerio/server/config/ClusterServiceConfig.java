/*
 * Holds the cluster-service settings (interval, balancer, on/off flag, reporter list and
 * filter-setting list) as a mutable value object with public fields. The copy constructor
 * deep-copies both lists, while copy() builds a new reporter list that shares the reporter
 * objects. equals and hashCode use the same five fields, so instances built either way compare
 * equal when their contents match.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ClusterServiceConfig {
    /**
     * Defaults to 5000, written as 5 * 1000.
     */
    public long interval = 5 * 1000;
    public String balancer;
    public boolean enabled;
    public List<ReporterSetting> reporters;

    /**
     * Starts as an empty list rather than null, so copy() can add to it directly. The copy
     * constructor still sets it to null when the source list is null.
     */
    public List<ClusterServiceFilterSetting> filterSettings = new ArrayList<>();

    public ClusterServiceConfig() {
    }

    /**
     * Throws IllegalArgumentException on a null source. Null elements in either list are dropped,
     * so a source reporter list [a, null, b] becomes [copy of a, copy of b].
     */
    public ClusterServiceConfig(ClusterServiceConfig clusterReportConfig){
        if (clusterReportConfig == null){
            throw new IllegalArgumentException();
        }
        this.interval = clusterReportConfig.interval;
        this.balancer = clusterReportConfig.balancer;
        this.enabled = clusterReportConfig.enabled;
        if (clusterReportConfig.reporters != null) {
            this.reporters = new LinkedList<>();
            for (ReporterSetting setting : clusterReportConfig.reporters) {
                if(setting != null) {
                    // Tests for ClusterControllableSetting first, so each copied element keeps its
                    // runtime type instead of being narrowed to ReporterSetting.
                    this.reporters.add(setting instanceof ClusterControllableSetting
                            ? new ClusterControllableSetting((ClusterControllableSetting) setting)
                            : new ReporterSetting(setting));
                }
            }
        } else {
            this.reporters = null;
        }

        if (clusterReportConfig.filterSettings != null){
            this.filterSettings = new ArrayList<>();
            for (ClusterServiceFilterSetting setting : clusterReportConfig.filterSettings){
                if (setting != null){
                    filterSettings.add(new ClusterServiceFilterSetting(setting));
                }
            }
        }else {
            this.filterSettings = null;
        }
    }
    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd numbers, and both given here are odd. The fields match
        // those in equalTo, so equal objects get equal hashes.
        HashCodeBuilder h = new HashCodeBuilder(1304091431, 1304091433);
        h.append(interval);
        h.append(balancer);
        h.append(enabled);
        h.append(reporters);
        h.append(filterSettings);
        return h.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Returns true at once for the same instance. Otherwise it runs preEqual and then the
        // field-by-field comparison.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    @Override
    public String toString() {
        // SIMPLE_STYLE prints only the field values, with no class or field names.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
    }

    /**
     * The reporter list is new but holds the same ReporterSetting objects, so changing an element
     * through the copy also changes the source. Each filter setting is copied separately. A null
     * filterSettings in the source gives an empty list in the copy, not null.
     */
    public ClusterServiceConfig copy() {
        ClusterServiceConfig clusterReportConfig = new ClusterServiceConfig();
        clusterReportConfig.interval = this.interval;
        clusterReportConfig.balancer = this.balancer;
        clusterReportConfig.enabled = this.enabled;
        if (this.reporters != null) {
            clusterReportConfig.reporters = new ArrayList<>(this.reporters);
        }
        if (this.filterSettings != null) {
            for (ClusterServiceFilterSetting setting : this.filterSettings) {
                clusterReportConfig.filterSettings.add(new ClusterServiceFilterSetting(setting));
            }
        }
        return clusterReportConfig;
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so the first test is always true and super.equals is never
        // reached here.
        return ClusterServiceConfig.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * 和对象的值相等
     */
    private boolean equalTo(Object objToEqual) {
        if (objToEqual instanceof ClusterServiceConfig == false) {
            return false;
        }
        ClusterServiceConfig tmp = (ClusterServiceConfig) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.interval, tmp.interval);
        builder.append(this.balancer, tmp.balancer);
        builder.append(this.enabled, tmp.enabled);
        // Lists are compared with List.equals, which matches elements in order whatever the list
        // class. So a LinkedList made by the copy constructor equals an ArrayList with the same
        // elements.
        builder.append(this.reporters, tmp.reporters);
        builder.append(this.filterSettings,tmp.filterSettings);
        return builder.isEquals();
    }
}
