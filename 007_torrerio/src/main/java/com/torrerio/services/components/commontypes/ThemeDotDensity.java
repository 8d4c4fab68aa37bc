/*
 * Dot density theme that adds a dot expression string, a numeric value and a style to Theme's
 * state. The copy constructor, equals and hashCode extend the Theme versions with these three
 * fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeDotDensity extends Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dotExpression;

    public double value;

    public Style style;

    public ThemeDotDensity() {
        super();
    }

    /**
     * Copies after Theme's copy constructor. The style reference is shared with the source, not
     * duplicated.
     */
    public ThemeDotDensity(ThemeDotDensity other) {
        super(other);
        this.dotExpression = other.dotExpression;
        this.value = other.value;
        this.style = other.style;
    }

    @Override
    public Theme copy() {
        return new ThemeDotDensity(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ThemeDotDensity rhs = (ThemeDotDensity) obj;
        // EqualsBuilder compares value by bit pattern, so NaN equals NaN but 0.0 differs from
        // -0.0.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.dotExpression, rhs.dotExpression)
                .append(this.value, rhs.value)
                .append(this.style, rhs.style).isEquals();
    }

    @Override
    public int hashCode() {
        // Mixes in the base hash and then the same three fields as equals, with odd seeds.
        return new HashCodeBuilder(2023, 2025).appendSuper(super.hashCode())
                .append(this.dotExpression)
                .append(this.value)
                .append(this.style).toHashCode();
    }
}
