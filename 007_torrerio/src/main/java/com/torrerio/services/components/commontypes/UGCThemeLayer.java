/*
 * UGCLayer subtype carrying one Theme; copying, equality and hashing extend UGCLayer's with that
 * single field.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCThemeLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public Theme theme;

    public UGCThemeLayer() {
        super();
    }

    public UGCThemeLayer(UGCThemeLayer other) {
        super(other);
        // theme is not shared by assignment. A non-null theme is replaced by the result of its own
        // copy() method, and a null one stays null.
        this.theme = other.theme == null ? null : other.theme.copy();
    }

    @Override
    public Layer copy() {
        return new UGCThemeLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCThemeLayer rhs = (UGCThemeLayer) obj;
        // theme is compared with Theme.equals after UGCLayer's check, so two layers with separate
        // but equal themes match.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.theme, rhs.theme).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2523, 2525).appendSuper(super.hashCode())
                .append(this.theme).toHashCode();
    }
}
