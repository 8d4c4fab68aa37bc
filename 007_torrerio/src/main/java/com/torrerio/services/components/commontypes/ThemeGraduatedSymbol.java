/*
 * Graduated symbol theme layered on Theme. It adds an expression, a base value, X and Y offset
 * strings, flags for fixed offset, flow, leader lines and negative and zero display, a graduation
 * mode, and styles for positive, negative, zero and leader-line cases. The copy constructor copies
 * all fourteen fields after Theme's copy and shares the Style objects. equals and hashCode cover
 * Theme's result and the same fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeGraduatedSymbol extends Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public String expression;

    public double baseValue;

    /**
     * Offsets are strings compared as text, so "1" and "1.0" count as different offsets.
     */
    public String offsetX;

    public String offsetY;

    public boolean offsetFixed;

    public boolean flowEnabled;

    public boolean leaderLineDisplayed;

    public boolean negativeDisplayed;

    public boolean zeroDisplayed;

    public Style positiveStyle;

    public GraduatedMode graduatedMode;

    public Style leaderLineStyle;

    public Style negativeStyle;

    public Style zeroStyle;

    public ThemeGraduatedSymbol() {
        super();
    }

    /**
     * Style fields copy references, so a copy and its source share the same Style objects;
     * changing one of them shows in both themes.
     */
    public ThemeGraduatedSymbol(ThemeGraduatedSymbol other) {
        super(other);
        this.expression = other.expression;
        this.baseValue = other.baseValue;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.offsetFixed = other.offsetFixed;
        this.flowEnabled = other.flowEnabled;
        this.leaderLineDisplayed = other.leaderLineDisplayed;
        this.negativeDisplayed = other.negativeDisplayed;
        this.zeroDisplayed = other.zeroDisplayed;
        this.positiveStyle = other.positiveStyle;
        this.graduatedMode = other.graduatedMode;
        this.leaderLineStyle = other.leaderLineStyle;
        this.negativeStyle = other.negativeStyle;
        this.zeroStyle = other.zeroStyle;
    }

    @Override
    public Theme copy() {
        // Declared to return Theme, so a cast is needed to reach the graduated-symbol fields.
        return new ThemeGraduatedSymbol(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ThemeGraduatedSymbol rhs = (ThemeGraduatedSymbol) obj;
        // baseValue is compared by bit pattern through EqualsBuilder, so 0.0 and -0.0 are unequal.
        // A false base result from appendSuper ends the comparison.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.expression, rhs.expression)
                .append(this.baseValue, rhs.baseValue)
                .append(this.offsetX, rhs.offsetX)
                .append(this.offsetY, rhs.offsetY)
                .append(this.offsetFixed, rhs.offsetFixed)
                .append(this.flowEnabled, rhs.flowEnabled)
                .append(this.leaderLineDisplayed, rhs.leaderLineDisplayed)
                .append(this.negativeDisplayed, rhs.negativeDisplayed)
                .append(this.zeroDisplayed, rhs.zeroDisplayed)
                .append(this.positiveStyle, rhs.positiveStyle)
                .append(this.graduatedMode, rhs.graduatedMode)
                .append(this.leaderLineStyle, rhs.leaderLineStyle)
                .append(this.negativeStyle, rhs.negativeStyle)
                .append(this.zeroStyle, rhs.zeroStyle).isEquals();
    }

    @Override
    public int hashCode() {
        // Seeds must stay odd for HashCodeBuilder. The base hash comes first and the fields follow
        // in the same order as equals.
        return new HashCodeBuilder(2015, 2017).appendSuper(super.hashCode())
                .append(this.expression)
                .append(this.baseValue)
                .append(this.offsetX)
                .append(this.offsetY)
                .append(this.offsetFixed)
                .append(this.flowEnabled)
                .append(this.leaderLineDisplayed)
                .append(this.negativeDisplayed)
                .append(this.zeroDisplayed)
                .append(this.positiveStyle)
                .append(this.graduatedMode)
                .append(this.leaderLineStyle)
                .append(this.negativeStyle)
                .append(this.zeroStyle).toHashCode();
    }
}
