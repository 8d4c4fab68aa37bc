/*
 * Plain value holder for one cached map image: its scale, spatial bounds, image file path and a
 * string hash of the map state. Equality is by value over all four fields.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CacheItem {

    public double scale;

    public Rectangle2D bounds;

    public String filePath;

    /**
     * A string field unrelated to the hashCode() method below; equals and hashCode() compare and
     * hash it like the other fields.
     */
    public String hashCode;

    @Override
    public String toString() {
        // Only scale and bounds are printed; filePath and hashCode are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("scale:");
        sb.append(scale);
        sb.append(", bounds:");
        if (bounds != null) {
            sb.append(bounds.toString());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    /**
     * 比较对象与此实例的相等性
     *
     * @param otherObj 要比较的对象
     * @return 相等返回true, 否则返回false.
     */
    @Override
    public boolean equals(Object otherObj) {
        // EqualsBuilder compares doubles by their bit patterns, so two NaN scales count as equal.
        if (otherObj instanceof CacheItem) {
            CacheItem other = (CacheItem) otherObj;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.scale, other.scale)
                    .append(this.bounds, other.bounds)
                    .append(this.filePath, other.filePath)
                    .append(this.hashCode, other.hashCode);
            return builder.isEquals();
        }
        return false;
    }

    /**
     * 哈希值
     *
     * @return 哈希值
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal items always produce equal
        // hashes.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(bounds);
        builder.append(scale);
        builder.append(filePath);
        builder.append(hashCode);
        return builder.toHashCode();
    }
}
