/*
 * Serializable record of a cloud file's name, compared and hashed by that name alone.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CloudFileInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public CloudFileInfoItem() {
        super();
    }

    public CloudFileInfoItem(CloudFileInfoItem other) {
        // other must be non-null; the name reference is reused.
        this.name = other.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // getClass rejects subclasses; two items with null names are equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CloudFileInfoItem rhs = (CloudFileInfoItem) obj;
        return new EqualsBuilder()
                .append(this.name, rhs.name).isEquals();
    }

    @Override
    public int hashCode() {
        // Equal names give equal hashes, since the name is the only input.
        return new HashCodeBuilder(2039, 2041)
                .append(this.name).toHashCode();
    }
}
