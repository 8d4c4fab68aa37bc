/*
 * One resource-usage sample: a timestamp with CPU and memory ratios, compared and hashed by all
 * three values.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 表示每间隔一段时间对节点资源占用率的记录
 * 
 * time表示记录的时间
 * cpuRatio 表示 cpu占用率
 * memoryRatio 表示物理内存占用率
 */
public class MonitorRecord implements Serializable { 

    private static final long serialVersionUID = -153141168142664848L;

    public long time;

    public double cpuRatio;

    public double memoryRatio;

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof MonitorRecord))
            return false;
        MonitorRecord other = (MonitorRecord) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.time, other.time);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        builder.append(this.cpuRatio, other.cpuRatio);
        builder.append(this.memoryRatio, other.memoryRatio);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three values as equals, so equal samples produce the same hash.
        HashCodeBuilder build = new HashCodeBuilder(11115, 11117);
        build.append(this.time);
        build.append(this.cpuRatio);
        build.append(this.memoryRatio);
        return build.toHashCode();
    }

}
