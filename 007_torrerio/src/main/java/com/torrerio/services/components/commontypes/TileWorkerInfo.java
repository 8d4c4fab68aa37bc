/*
 * Holds the connection and identity details of one worker node as public, serializable fields,
 * with copy support and value equality. The copy constructor delegates to set, which copies every
 * field one by one, so both copy paths stay in step. equals and hashCode go over the same ten
 * fields through the commons-lang builders, which keeps the two consistent for use in hash-based
 * collections.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

// worker节点信息
public class TileWorkerInfo implements Serializable {

    private static final long serialVersionUID = 4249150445119434013L;

    public String ip;

    public int port;

    public String hostName;

    /**
     * <pre>
     * dataflow地址
     * 格式：scheme://host:port
     * 例子：http://203.0.113.10:8080/iserver/services/dataflow-example/dataflow
     * </pre>
     */
    public String address;

    public String id;

    public String name;

    public String token;

    public boolean controllable;

    /**
     * 标识是否为master服务的本地节点
     */
    public boolean local;

    /**
     * 创建此worker的master的访问地址
     */
    public String masterAddress;

    public TileWorkerInfo() {
        // 无参构造函数
    }

    /**
     * Passing null fails with a NullPointerException inside set, because the first field read
     * dereferences the argument.
     */
    public TileWorkerInfo(TileWorkerInfo workerInfo) {
        this.set(workerInfo);
    }

    /**
     * Overwrites all ten fields of this object. A new field must be added here, in doEquals and in
     * hashCode, or copies and comparisons will ignore it.
     */
    public void set(TileWorkerInfo workerInfo) {
        this.ip = workerInfo.ip;
        this.port = workerInfo.port;
        this.hostName = workerInfo.hostName;
        this.address = workerInfo.address;
        this.id = workerInfo.id;
        this.name = workerInfo.name;
        this.token = workerInfo.token;
        this.controllable = workerInfo.controllable;
        this.local = workerInfo.local;
        this.masterAddress = workerInfo.masterAddress;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test rejects null and foreign types before the cast, so doEquals always
        // receives a usable TileWorkerInfo.
        return (this == obj) || (obj instanceof TileWorkerInfo && doEquals((TileWorkerInfo) obj));
    }

    private boolean doEquals(TileWorkerInfo obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.ip, obj.ip);
        builder.append(this.port, obj.port);
        builder.append(this.hostName, obj.hostName);
        builder.append(this.address, obj.address);
        builder.append(this.id, obj.id);
        builder.append(this.name, obj.name);
        builder.append(this.token, obj.token);
        builder.append(this.controllable, obj.controllable);
        builder.append(this.local, obj.local);
        builder.append(this.masterAddress, obj.masterAddress);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields that doEquals compares, so equal objects produce equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(1301110943, 1301110945);
        builder.append(this.ip);
        builder.append(this.port);
        builder.append(this.hostName);
        builder.append(this.address);
        builder.append(this.id);
        builder.append(this.name);
        builder.append(this.token);
        builder.append(this.controllable);
        builder.append(this.local);
        builder.append(this.masterAddress);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }

}
