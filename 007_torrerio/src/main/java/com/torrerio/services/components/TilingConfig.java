/*
 * Serializable tiling configuration with no fields. Because it holds no state, every instance
 * compares equal to every other.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TilingConfig implements Serializable {
    private static final long serialVersionUID = 2023051617L;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TilingConfig)) {
            return false;
        }
        // Returns true for any non-null TilingConfig, including subclasses. This matches the
        // constant hash produced by an empty HashCodeBuilder.
        return true;
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
        return hashCodeBuilder.toHashCode();
    }
}
