/*
 * Spatial display filter for a layer, made of a query mode, a reference geometry and an optional
 * distance string. The two-argument constructor chains to the three-argument one with a null
 * distance. The copy constructor deep-copies the geometry so that edits to a copy's geometry never
 * reach the source. equals and hashCode both cover all three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 图层的空间显示过滤条件：只显示与 geometry 满足 spatialQueryMode 关系的对象；
 * 距离类查询时 distance 为距离值。
 */
public class SpatialDisplayFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public SpatialQueryMode spatialQueryMode;

    public Geometry geometry;

    /**
     * Held as text rather than a number. It is null when the two-argument constructor is used.
     */
    public String distance;

    public SpatialDisplayFilter() {
        super();
    }

    public SpatialDisplayFilter(SpatialQueryMode spatialQueryMode, Geometry geometry) {
        // Passes null for distance, for query modes that need no distance value.
        this(spatialQueryMode, geometry, null);
    }

    public SpatialDisplayFilter(SpatialQueryMode spatialQueryMode, Geometry geometry, String distance) {
        this.spatialQueryMode = spatialQueryMode;
        this.geometry = geometry;
        this.distance = distance;
    }

    public SpatialDisplayFilter(SpatialDisplayFilter other) {
        this.spatialQueryMode = other.spatialQueryMode;
        // Builds a separate Geometry through its copy constructor. A null geometry stays null
        // instead of being handed to that constructor.
        this.geometry = other.geometry == null ? null : new Geometry(other.geometry);
        this.distance = other.distance;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SpatialDisplayFilter rhs = (SpatialDisplayFilter) obj;
        // Geometry is compared through its own equals, so whether a deep-copied filter equals its
        // source depends on how Geometry defines equality.
        return new EqualsBuilder().append(this.spatialQueryMode, rhs.spatialQueryMode)
                .append(this.geometry, rhs.geometry).append(this.distance, rhs.distance).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with odd seeds as HashCodeBuilder requires.
        return new HashCodeBuilder(1101, 1103).append(this.spatialQueryMode).append(this.geometry)
                .append(this.distance).toHashCode();
    }
}
