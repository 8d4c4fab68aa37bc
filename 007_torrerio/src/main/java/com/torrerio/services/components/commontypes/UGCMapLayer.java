/*
 * Intermediate UGCLayer subtype with no fields of its own, which UGCVectorLayer extends. Copying,
 * equality and hashing here only wrap UGCLayer's versions.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCMapLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public UGCMapLayer() {
        super();
    }

    public UGCMapLayer(UGCMapLayer other) {
        super(other);
    }

    @Override
    public Layer copy() {
        return new UGCMapLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCMapLayer rhs = (UGCMapLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // Adds 2511 × 2513 to the UGCLayer hash in int arithmetic, so map layers hash apart from
        // base layers with the same fields.
        return new HashCodeBuilder(2511, 2513).appendSuper(super.hashCode()).toHashCode();
    }
}
