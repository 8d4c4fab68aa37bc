/*
 * Holds a host, port, credentials and a set of extra properties for a connection, all compared and
 * hashed by value.
 */
package com.torrerio.server.config;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * MQ 服务器连接配置
 *
 */
public class MQConnectionConfig {
    public String host;
    /**
     * Defaults to 0 when not set, because no constructor assigns it.
     */
    public int port;
    public String userName;
    public String password;
    /**
     * Compared with Set.equals, so the order of elements plays no role.
     */
    public Set<String> extendProps;

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // Uses instanceof, so an instance of a subclass may compare equal. There is no identity
        // shortcut.
        if (!(objToEqual instanceof MQConnectionConfig)) {
            return false;
        }
        MQConnectionConfig other = (MQConnectionConfig) objToEqual;

        EqualsBuilder eb = new EqualsBuilder();

        eb.append(host, other.host);
        eb.append(port, other.port);
        eb.append(password, other.password);
        eb.append(userName, other.userName);
        eb.append(extendProps, other.extendProps);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares; the order differs, which does not
        // matter.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1383, 1385);
        hashCodeBuilder.append(host)
                .append(port)
                .append(userName).append(password).append(extendProps);
        return hashCodeBuilder.toHashCode();
    }
}
