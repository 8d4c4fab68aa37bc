/*
 * Adds vector-specific properties to DatasetInfo: a file-cache flag, a character set and a record
 * count. Copying, equality and hashing each cover the DatasetInfo part first and then these three
 * fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DatasetVectorInfo extends DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isFileCache;

    public Charset charset;

    public int recordCount;

    public DatasetVectorInfo() {
        super();
    }

    /**
     * charset is copied as a reference; the flag and the record count are primitives.
     */
    public DatasetVectorInfo(DatasetVectorInfo other) {
        super(other);
        this.isFileCache = other.isFileCache;
        this.charset = other.charset;
        this.recordCount = other.recordCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DatasetVectorInfo rhs = (DatasetVectorInfo) obj;
        // The inherited DatasetInfo parts must match as well, so two descriptions with equal
        // record counts but different base data are unequal.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.isFileCache, rhs.isFileCache)
                .append(this.charset, rhs.charset)
                .append(this.recordCount, rhs.recordCount).isEquals();
    }

    @Override
    public int hashCode() {
        // Seeded with the superclass hash, then the same three fields as equals.
        return new HashCodeBuilder(2087, 2089).appendSuper(super.hashCode())
                .append(this.isFileCache)
                .append(this.charset)
                .append(this.recordCount).toHashCode();
    }
}
