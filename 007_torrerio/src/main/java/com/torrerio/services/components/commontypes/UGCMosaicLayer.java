/*
 * UGCLayer subtype with no fields of its own. Copying, equality and hashing only wrap UGCLayer's
 * versions, and copy() preserves the runtime class.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCMosaicLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public UGCMosaicLayer() {
        super();
    }

    public UGCMosaicLayer(UGCMosaicLayer other) {
        super(other);
    }

    @Override
    public Layer copy() {
        return new UGCMosaicLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCMosaicLayer rhs = (UGCMosaicLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // Adds 2519 × 2521 to UGCLayer's hash in int arithmetic, so mosaic layers hash apart from
        // base layers with identical fields.
        return new HashCodeBuilder(2519, 2521).appendSuper(super.hashCode()).toHashCode();
    }
}
