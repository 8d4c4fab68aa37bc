/*
 * Holds one connection pool description. Two settings are equal only when they have exactly the
 * same class and equal pool info, and two settings with null pool info are equal.
 */
package com.torrerio.iportal.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StorageSetting {
    public DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo;

    public boolean equals(Object objToEqual) {
        if (objToEqual == null || objToEqual.getClass() != this.getClass()) {
            return false;
        } else if (objToEqual == this) {
            return true;
        } else {
            StorageSetting storageMetrics = (StorageSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.dataSourceConnectionPoolInfo, storageMetrics.dataSourceConnectionPoolInfo);
            return builder.isEquals();
        }

    }

    public int hashCode() {
        // The hash comes from the same single field as equals, so equal settings hash alike; both
        // builder seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(201802085, 201802087);
        builder.append(this.dataSourceConnectionPoolInfo);
        return builder.hashCode();
    }
}
