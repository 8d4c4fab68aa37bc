/*
 * Describes where and how services are stored: the connection pool, the storage type, the version,
 * the table and schema names, and the polling interval for asynchronous service status. It offers
 * a copy constructor plus equals and hashCode over the same eight fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 服务存储配置信息
 */
public class ServiceStorageInfo implements Serializable {

    private static final long serialVersionUID = -6633034894455024671L;

    /**
     * 物理连接池信息
     */
    public DataSourceConnectionPoolInfo connInfo;
    /**
     * ServiceStorageType存储类型
     */
    public ServiceStorageType type;
    /**
     * 存储版本号
     */
    public String version;
    /**
     * 服务表名
     */
    public String tableName;

    /**
     * 服务存储元数据表
     */
    public String metaTableName;
    /**
     * 操作日志存储元数据表
     */
    public String eventLogTableName;

    /**
     * 异步服务状态轮询间隔
     */
    public long patrolTime = 5;

    /**
     * 数据库存储表所在的schema名
     */
    public String schemaName;

    public ServiceStorageInfo() {}

    /**
     * The argument must not be null, because the very first line reads its fields. The connection
     * pool info is copied through its own copy constructor, so the two objects do not share a
     * mutable pool object. The remaining fields are strings, an enum and a long, and are copied
     * directly.
     */
    public ServiceStorageInfo(ServiceStorageInfo storageInfo) {
        // A null connInfo stays null instead of being passed into the DataSourceConnectionPoolInfo
        // constructor.
        this.connInfo = storageInfo.connInfo == null ? null : new DataSourceConnectionPoolInfo(storageInfo.connInfo);
        this.type = storageInfo.type;
        this.version = storageInfo.version;
        this.tableName = storageInfo.tableName;
        this.metaTableName = storageInfo.metaTableName;
        this.schemaName = storageInfo.schemaName;
        this.eventLogTableName = storageInfo.eventLogTableName;
        this.patrolTime = storageInfo.patrolTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // This uses instanceof rather than an exact class check, so a subclass instance can be
        // equal to a base instance when all eight fields match.
        if (!(obj instanceof ServiceStorageInfo)) {
            return false;
        }

        ServiceStorageInfo another = (ServiceStorageInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Comparing connInfo relies on DataSourceConnectionPoolInfo.equals. If that class does not
        // override equals, two copies made by the copy constructor compare unequal.
        builder.append(this.connInfo, another.connInfo);
        builder.append(this.type, another.type);
        builder.append(this.version, another.version);
        builder.append(this.tableName, another.tableName);
        builder.append(this.metaTableName, another.metaTableName);
        builder.append(this.schemaName, another.schemaName);
        builder.append(this.eventLogTableName, another.eventLogTableName);
        builder.append(this.patrolTime, another.patrolTime);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The builder's default constants are used. The fields are appended in the same order and
        // set as in equals, so equal objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(connInfo);
        builder.append(type);
        builder.append(version);
        builder.append(tableName);
        builder.append(metaTableName);
        builder.append(schemaName);
        builder.append(eventLogTableName);
        builder.append(patrolTime);
        // On HashCodeBuilder, hashCode() returns the same accumulated value as toHashCode().
        return builder.hashCode();
    }
}
