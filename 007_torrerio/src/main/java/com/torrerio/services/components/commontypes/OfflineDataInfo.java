/*
 * Describes one offline data item by path, url and size. Items are ordered by path alone and
 * compared for equality on all three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OfflineDataInfo implements Serializable, Comparable<OfflineDataInfo> {

    public String path;

    public String url;

    public long size;

    public OfflineDataInfo() {
        super();
    }

    /**
     * A null argument throws NullPointerException when its fields are read.
     */
    public OfflineDataInfo(OfflineDataInfo other) {
        super();
        this.path = other.path;
        this.url = other.url;
        this.size = other.size;
    }

    @Override
    public int compareTo(OfflineDataInfo o) {
        // Null paths count as the empty string, and this path is compared to the other's in
        // natural String order. For example, this "b" against "a" gives a positive result, and a
        // null path sorts before "a". Url and size play no part in ordering.
        if (o == null) {
            throw new NullPointerException();
        } else {
            String path1 = (o.path == null) ? "" : o.path;
            String path2 = (this.path == null) ? "" : this.path;
            return path2.compareTo(path1);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OfflineDataInfo)) {
            return false;
        }
        OfflineDataInfo rhs = (OfflineDataInfo) obj;
        return new EqualsBuilder().append(rhs.url, this.url).append(rhs.path, this.path).append(rhs.size, this.size)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1053, 1057).append(this.path).append(this.url).append(this.size).toHashCode();
    }
}
