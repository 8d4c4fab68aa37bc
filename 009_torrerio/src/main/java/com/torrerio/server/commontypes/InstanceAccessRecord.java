/*
 * Serializable record of one access to a service instance, with a null-safe copy constructor and
 * reflection-based equals, hashCode and toString.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 对一个服务实例的一次访问：访问者、来源、时间（毫秒）、请求和应答码，以及实例的组件与接口类型。
 */
public class InstanceAccessRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userName;
    public String proxyNode;
    public String remoteAddress;
    public long accessTime;
    public String method;
    public String requestURL;
    public String queryString;
    public String instanceName;
    /**
     * Stays 0 until it is set, because it is a primitive int.
     */
    public int responseCode;
    public String componentType;
    public String interfaceType;

    public InstanceAccessRecord() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public InstanceAccessRecord(InstanceAccessRecord source) {
        // A null source keeps every field at its default: null strings, and 0 for accessTime and
        // responseCode.
        if (source == null) {
            return;
        }
        // Copies field by field; every field is a string or a primitive, so the copy shares
        // nothing mutable with the source. A new field must be added here by hand, while equals,
        // hashCode and toString pick it up through reflection.
        this.userName = source.userName;
        this.proxyNode = source.proxyNode;
        this.remoteAddress = source.remoteAddress;
        this.accessTime = source.accessTime;
        this.method = source.method;
        this.requestURL = source.requestURL;
        this.queryString = source.queryString;
        this.instanceName = source.instanceName;
        this.responseCode = source.responseCode;
        this.componentType = source.componentType;
        this.interfaceType = source.interfaceType;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only objects of exactly this class whose fields are all equal.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
