/*
 * A Layer3D that adds a GeoStyle3D style; copying, equality and hashing extend Layer3D's versions
 * with that one field.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Layer3DVectorFile extends Layer3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public GeoStyle3D style;

    public Layer3DVectorFile() {
        super();
    }

    public Layer3DVectorFile(Layer3DVectorFile other) {
        super(other);
        // The style object is shared with the source, not duplicated.
        this.style = other.style;
    }

    @Override
    public Layer3D copy() {
        return new Layer3DVectorFile(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Layer3DVectorFile rhs = (Layer3DVectorFile) obj;
        // Equality needs both the Layer3D part, as judged by its own equals, and the style to
        // match.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.style, rhs.style).isEquals();
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash in first, then the style.
        return new HashCodeBuilder(2031, 2033).appendSuper(super.hashCode())
                .append(this.style).toHashCode();
    }
}
