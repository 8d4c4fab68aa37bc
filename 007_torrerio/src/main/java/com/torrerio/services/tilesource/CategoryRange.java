/*
 * Serializable pair of lower and upper bounds for a category value range, with equality and
 * hashing based on both values.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * OSGB 缓存的类别值范围。
 */
public class CategoryRange implements Serializable {

    private static final long serialVersionUID = 1L;

    public double maxCategory;

    public double minCategory;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryRange)) {
            return false;
        }
        CategoryRange rhs = (CategoryRange) obj;
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ; hashCode appends the same two fields, so equal ranges hash alike.
        return new EqualsBuilder().append(maxCategory, rhs.maxCategory).append(minCategory, rhs.minCategory).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1131, 1133).append(maxCategory).append(minCategory).toHashCode();
    }
}
