/*
 * Vector layer built on UGCMapLayer, adding a style and a spatial display filter. Its copy
 * constructor, equals and hashCode each run the UGCMapLayer and UGCLayer versions first and then
 * handle these two fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCVectorLayer extends UGCMapLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public Style style;

    public SpatialDisplayFilter spatialDisplayFilter;

    public UGCVectorLayer() {
        super();
    }

    public UGCVectorLayer(UGCVectorLayer other) {
        super(other);
        // style and spatialDisplayFilter are assigned directly, so the copy shares those objects
        // with its source.
        this.style = other.style;
        this.spatialDisplayFilter = other.spatialDisplayFilter;
    }

    @Override
    public Layer copy() {
        return new UGCVectorLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCVectorLayer rhs = (UGCVectorLayer) obj;
        // super.equals reaches UGCMapLayer and UGCLayer, whose getClass checks use the runtime
        // class and so still pass for two UGCVectorLayer objects.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.style, rhs.style)
                .append(this.spatialDisplayFilter, rhs.spatialDisplayFilter).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2527, 2529).appendSuper(super.hashCode())
                .append(this.style)
                .append(this.spatialDisplayFilter).toHashCode();
    }
}
