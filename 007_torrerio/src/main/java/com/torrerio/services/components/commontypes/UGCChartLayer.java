/*
 * UGCLayer subtype that adds no fields, so copying, equality and hashing all defer to UGCLayer.
 * Because copy() is overridden, copying through a Layer reference still yields a UGCChartLayer.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCChartLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public UGCChartLayer() {
        super();
    }

    public UGCChartLayer(UGCChartLayer other) {
        super(other);
    }

    @Override
    public Layer copy() {
        return new UGCChartLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCChartLayer rhs = (UGCChartLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // This adds 2491 × 2493 to UGCLayer's hash in int arithmetic, so a chart layer hashes
        // apart from a plain UGCLayer with equal fields.
        return new HashCodeBuilder(2491, 2493).appendSuper(super.hashCode()).toHashCode();
    }
}
