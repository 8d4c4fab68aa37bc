/*
 * Connection settings for a RabbitMQ broker: host, port, credentials and virtual host, as public
 * fields. copy() builds a separate instance with the same field values. equals and hashCode both
 * cover all five fields, so a copy equals its source.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RabbitMQConfig {
    public String host;
    /**
     * 5672 is the standard AMQP port and applies unless changed.
     */
    public int port = 5672;
    public String userName;
    public String password;
    public String virtualHost;

    public RabbitMQConfig() {
    }

    public final RabbitMQConfig copy() {
        RabbitMQConfig config = new RabbitMQConfig();
        config.host = this.host;
        config.port = this.port;
        config.userName = this.userName;
        config.password = this.password;
        config.virtualHost = this.virtualHost;
        return config;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1385, 1387);
        builder.append(host);
        builder.append(port);
        builder.append(userName);
        builder.append(password);
        builder.append(virtualHost);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // instanceof also rejects null, so the check above only returns early. Subclass instances
        // with equal fields compare equal.
        if (!(objToEqual instanceof RabbitMQConfig)) {
            return false;
        }
        RabbitMQConfig rmconf = (RabbitMQConfig) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.host, rmconf.host);
        builder.append(this.port, rmconf.port);
        builder.append(this.userName, rmconf.userName);
        builder.append(this.password, rmconf.password);
        builder.append(this.virtualHost, rmconf.virtualHost);
        return builder.isEquals();
    }

}
