/*
 * A Layer subtype that adds no fields of its own. copy() rebuilds it through the copy constructor
 * so the runtime type survives copying, and equality is the Layer result plus an exact-class
 * check.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoTrellisImageLayer extends Layer implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoTrellisImageLayer() {
        super();
    }

    public GeoTrellisImageLayer(GeoTrellisImageLayer other) {
        super(other);
    }

    @Override
    public Layer copy() {
        return new GeoTrellisImageLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        GeoTrellisImageLayer rhs = (GeoTrellisImageLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2243, 2245).appendSuper(super.hashCode()).toHashCode();
    }
}
