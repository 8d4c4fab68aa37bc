/*
 * Alarm record holding the node that raised it, its type, level, read status, text and occurrence
 * time. Equality covers all seven fields. Its three nested enums give the allowed type, level and
 * status values.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 报警信息类，存储报警信息
 * id 		信息的唯一标识
 * nodeId 	发生异常的节点
 * type		报警类型
 * level 	信息等级
 * status 	读取的状态
 * content 	内容
 * occurTime 发生的时间
 */
public class MonitorExceptionInfo implements Serializable {

    private static final long serialVersionUID = 2151693818502941545L;

    public Integer id;

    public String nodeId;

    public MonitorExceptionType type;

    public MonitorExceptionLevel level;

    public String content;

    public MonitorExceptionStatus status;

    public Long occurTime;

    /**
     * 信息等级，分为警告和严重
     */
    public enum MonitorExceptionLevel {
        WARNING,
        SEVERITY
    }


    /**
     * 报警信息类型
     */
    public enum MonitorExceptionType {
        // 资源占用率超限
        RESOURCEUTILIZATION,
        // 远程服务器连接失败
        SERVERCONNECTION,
        // 节点服务异常
        NODESERVICES,
        // 实例访问无法完成
        INSTANCEACCESS
    }

    /**
     * 状态要么已读，要么未读
     */
    public enum MonitorExceptionStatus {
        READ,
        UNREAD
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a subclass such as MonitorExceptionContent compares equal to a base
        // record with the same seven fields.
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof MonitorExceptionInfo))
            return false;
        MonitorExceptionInfo other = (MonitorExceptionInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, other.id);
        builder.append(this.nodeId, other.nodeId);
        builder.append(this.type, other.type);
        builder.append(this.level, other.level);
        builder.append(this.content, other.content);
        builder.append(this.status, other.status);
        builder.append(this.occurTime, other.occurTime);
        return builder.isEquals();
    }


    @Override
    public int hashCode() {
        // Hashes the same seven fields as equals, so equal records hash alike; null fields are
        // accepted.
        HashCodeBuilder build = new HashCodeBuilder(11235, 11237);
        build.append(this.id);
        build.append(this.nodeId);
        build.append(this.type);
        build.append(this.level);
        build.append(this.content);
        build.append(this.status);
        build.append(this.occurTime);
        return build.toHashCode();
    }

}
