/*
 * Layer subtype that adds no state to GeoTrellisImageLayer. copy goes through the copy
 * constructor, so the result keeps this runtime class instead of becoming a plain superclass
 * instance.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SingleBandImageLayer extends GeoTrellisImageLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public SingleBandImageLayer() {
        super();
    }

    public SingleBandImageLayer(SingleBandImageLayer other) {
        super(other);
    }

    @Override
    public Layer copy() {
        return new SingleBandImageLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SingleBandImageLayer rhs = (SingleBandImageLayer) obj;
        // This method returns false for any object whose class is not exactly SingleBandImageLayer
        // before it consults the superclass comparison.
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // The superclass hash is folded in, so equal instances hash alike as long as the
        // superclass keeps its own equals and hashCode consistent.
        return new HashCodeBuilder(2419, 2421).appendSuper(super.hashCode()).toHashCode();
    }
}
