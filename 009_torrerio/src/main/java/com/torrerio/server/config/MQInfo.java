/*
 * Bundles an enabled flag, the connection settings and the middleware type, compared and hashed by
 * value so that two instances built separately with the same values match.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * MQ 配置信息
 *
 */
public class MQInfo {
    public boolean enabled;
    public MQConnectionConfig config;
    public MQMiddlewType mqType;

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        if (!(objToEqual instanceof MQInfo)) {
            return false;
        }
        MQInfo other = (MQInfo) objToEqual;

        EqualsBuilder eb = new EqualsBuilder();

        eb.append(enabled, other.enabled);
        // Delegates to MQConnectionConfig.equals, and two null configs count as equal.
        eb.append(config, other.config);
        eb.append(mqType, other.mqType);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same seeds as MQConnectionConfig. Equal objects still get equal hashes, which
        // is all the contract needs.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1383, 1385);
        hashCodeBuilder.append(enabled)
                .append(config)
                .append(mqType);
        return hashCodeBuilder.toHashCode();
    }
}
