/*
 * Holds the settings for joining a cluster as public fields: address, token, timeouts, sync
 * interval, format filters, reporters, status and request-client options. copy() builds a new
 * instance field by field. equals and hashCode cover the same fields, and equals is final, so
 * subclasses cannot change how instances compare.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ClusterSetting {
    /**
     * These are the defaults for connectTimeout and readTimeout, 20000 and 120000. The same two
     * values appear again as literals in hashCode.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 20 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 120 * 1000;

    public boolean enabled = true;
    //是否使用iserver配置的本级集群名称作为iportal的本级集群名称，默认为null即不做判断，为false时不更新iportal上配置的本级集群名称，为true时更新iportal上配置的本级集群名称
    public Boolean useLocalCluster = null;
    public String token;
    public String address;
    public String localAddress;
    public int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    public int readTimeout = DEFAULT_READ_TIMEOUT;
    /**
     * Boxed, so it can be null, and equals treats null and any number as different.
     */
    public Integer dataSyncInterval;
    public String includeFormats;
    public String excludeFormats;
    public List<ReporterSetting> reporters;

    public Status status;
    //返回iportal聚合请求的模式
    public ClusterSendRequestMode clusterRequestClientMode;
    public AsyncClientSetting asyncClientSetting;


    public enum Status {
        // 未设置
        UNLOAD,
        // 正常
        OK,
        // 通信异常，地址配置可能不对
        COMMUNICATION_ERROR,
        // 配置的令牌错误
        INVALID_TOKEN,
        // 集群服务异常
        CLUSTER_SERVICE_ERROR,
        INVALID_ADDRESS
    }

    /**
     * Only reporters and asyncClientSetting get new objects. The reporter list is copied but its
     * elements are shared, and asyncClientSetting goes through its own copy constructor when it is
     * not null. All other fields are strings, primitives, boxed values or enums and are copied as
     * is.
     */
    public ClusterSetting copy(){
        ClusterSetting another = new ClusterSetting();
        another.address = this.address;
        another.enabled = this.enabled;
        another.useLocalCluster = this.useLocalCluster;
        another.token = this.token;
        another.connectTimeout = this.connectTimeout;
        another.readTimeout = this.readTimeout;
        another.dataSyncInterval = this.dataSyncInterval;
        another.includeFormats = this.includeFormats;
        another.excludeFormats = this.excludeFormats;
        if(this.reporters != null){
            another.reporters = new ArrayList<>(this.reporters);
        }
        another.status = this.status;
        another.localAddress = this.localAddress;
        another.clusterRequestClientMode = this.clusterRequestClientMode;
        if (this.asyncClientSetting != null) {
            another.asyncClientSetting = new AsyncClientSetting(this.asyncClientSetting);
        }
        return another;
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and non-ClusterSetting arguments return false before any field is read.
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof ClusterSetting)) {
            return false;
        }
        ClusterSetting ClusterSetting = ((ClusterSetting) obj);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.address, ClusterSetting.address);
        eb.append(this.enabled, ClusterSetting.enabled);
        eb.append(this.useLocalCluster, ClusterSetting.useLocalCluster);
        eb.append(this.token, ClusterSetting.token);
        eb.append(this.connectTimeout, ClusterSetting.connectTimeout);
        eb.append(this.readTimeout, ClusterSetting.readTimeout);
        eb.append(this.dataSyncInterval, ClusterSetting.dataSyncInterval);
        eb.append(this.localAddress, ClusterSetting.localAddress);
        eb.append(this.includeFormats, ClusterSetting.includeFormats);
        eb.append(this.excludeFormats, ClusterSetting.excludeFormats);
        // reporters is compared with List.equals and asyncClientSetting with its own equals, so
        // those classes decide the result for these two fields.
        eb.append(this.reporters, ClusterSetting.reporters);
        eb.append(this.status, ClusterSetting.status);
        eb.append(this.clusterRequestClientMode, ClusterSetting.clusterRequestClientMode);
        eb.append(this.asyncClientSetting,ClusterSetting.asyncClientSetting);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // The builder needs two odd numbers. The two constants appended first are the same for
        // every instance, so only the fields after them tell hashes apart. That field set matches
        // equals, which keeps the hashes of equal objects equal.
        HashCodeBuilder b = new HashCodeBuilder(256313, 256315);
        b.append(20 * 1000);
        b.append(120 * 1000);
        b.append(this.address);
        b.append(this.enabled);
        b.append(this.useLocalCluster);
        b.append(this.token);
        b.append(this.connectTimeout);
        b.append(this.readTimeout);
        b.append(this.dataSyncInterval);
        b.append(this.includeFormats);
        b.append(this.excludeFormats);
        b.append(this.reporters);
        b.append(this.status);
        b.append(this.localAddress);
        b.append(clusterRequestClientMode);
        b.append(asyncClientSetting);
        return b.toHashCode();
    }
}
