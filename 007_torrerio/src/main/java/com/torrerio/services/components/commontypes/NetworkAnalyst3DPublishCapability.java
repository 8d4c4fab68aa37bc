/*
 * Holds one flag, hasNetworkDataset3D, which drives copying, equality and hashing.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NetworkAnalyst3DPublishCapability implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasNetworkDataset3D;

    public NetworkAnalyst3DPublishCapability() {
        super();
    }

    public NetworkAnalyst3DPublishCapability(NetworkAnalyst3DPublishCapability other) {
        // A primitive copy, so the new object is fully independent.
        this.hasNetworkDataset3D = other.hasNetworkDataset3D;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        NetworkAnalyst3DPublishCapability rhs = (NetworkAnalyst3DPublishCapability) obj;
        return new EqualsBuilder()
                .append(this.hasNetworkDataset3D, rhs.hasNetworkDataset3D).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder adds 0 for true and 1 for false, so true yields 2351 * 2353 = 5531903
        // and false yields 5531904.
        return new HashCodeBuilder(2351, 2353)
                .append(this.hasNetworkDataset3D).toHashCode();
    }
}
