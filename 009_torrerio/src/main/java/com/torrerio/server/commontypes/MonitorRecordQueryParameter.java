/*
 * Query parameters for monitor records: a node id, a content type name, and a start and end time,
 * with value equality and hashing over all four.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 查询监控记录的参数
 * nodeId           节点id
 * contentType      监控记录的名称
 * startTime        开始时间
 * endTime          结束时间
 *
 */
public class MonitorRecordQueryParameter {

    public String nodeId;
    /**
     * The two times bound the query range; this class does not check that startTime comes before
     * endTime.
     */
    public long startTime;
    public long endTime;
    public String contentType;

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof MonitorRecordQueryParameter))
            return false;
        MonitorRecordQueryParameter other = (MonitorRecordQueryParameter) obj;
        // Uses instanceof, like the other monitor types, so subclasses are compared by these four
        // fields only.
        EqualsBuilder builder  = new EqualsBuilder();
        builder.append(this.nodeId, other.nodeId);
        builder.append(this.startTime, other.startTime);
        builder.append(this.endTime, other.endTime);
        builder.append(this.contentType, other.contentType);
        return builder.isEquals();
    }


    @Override
    public int hashCode() {
        HashCodeBuilder build = new HashCodeBuilder(12115, 12117);
        build.append(this.nodeId);
        build.append(this.startTime);
        build.append(this.endTime);
        build.append(this.contentType);
        return build.toHashCode();
    }

}
