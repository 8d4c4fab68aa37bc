/*
 * Custom theme in which each display property is given as a string rather than a fixed value: fill
 * back and fore colors, gradient angle, mode and X/Y offset ratios, fill opacity, fill symbol,
 * line color, symbol and width, and marker angle, size and symbol. The copy constructor hands the
 * source to Theme's copy constructor and then copies all fourteen strings; copy() wraps it. equals
 * and hashCode fold in the Theme result first and then every string, so two custom themes match
 * only when the base state and all fourteen strings match.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeCustom extends Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fillBackColorExpression;

    public String fillForeColorExpression;

    public String fillGradientAngleExpression;

    public String fillGradientModeExpression;

    public String fillGradientOffsetRatioXExpression;

    public String fillGradientOffsetRatioYExpression;

    public String fillOpaqueRateExpression;

    public String fillSymbolIDExpression;

    public String lineColorExpression;

    public String markerAngleExpression;

    public String markerSizeExpression;

    public String markerSymbolIDExpression;

    public String lineSymbolIDExpression;

    public String lineWidthExpression;

    public ThemeCustom() {
        super();
    }

    /**
     * Theme's copy constructor must run first because Java requires the super call before other
     * statements. The fields copied here are immutable strings, so sharing them still yields an
     * independent copy.
     */
    public ThemeCustom(ThemeCustom other) {
        super(other);
        this.fillBackColorExpression = other.fillBackColorExpression;
        this.fillForeColorExpression = other.fillForeColorExpression;
        this.fillGradientAngleExpression = other.fillGradientAngleExpression;
        this.fillGradientModeExpression = other.fillGradientModeExpression;
        this.fillGradientOffsetRatioXExpression = other.fillGradientOffsetRatioXExpression;
        this.fillGradientOffsetRatioYExpression = other.fillGradientOffsetRatioYExpression;
        this.fillOpaqueRateExpression = other.fillOpaqueRateExpression;
        this.fillSymbolIDExpression = other.fillSymbolIDExpression;
        this.lineColorExpression = other.lineColorExpression;
        this.markerAngleExpression = other.markerAngleExpression;
        this.markerSizeExpression = other.markerSizeExpression;
        this.markerSymbolIDExpression = other.markerSymbolIDExpression;
        this.lineSymbolIDExpression = other.lineSymbolIDExpression;
        this.lineWidthExpression = other.lineWidthExpression;
    }

    @Override
    public Theme copy() {
        return new ThemeCustom(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // An exact class match keeps a ThemeCustom from equaling another Theme subclass whose base
        // fields happen to be equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ThemeCustom rhs = (ThemeCustom) obj;
        // appendSuper takes Theme.equals on the same object. Once any comparison is false,
        // EqualsBuilder skips the rest and returns false.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.fillBackColorExpression, rhs.fillBackColorExpression)
                .append(this.fillForeColorExpression, rhs.fillForeColorExpression)
                .append(this.fillGradientAngleExpression, rhs.fillGradientAngleExpression)
                .append(this.fillGradientModeExpression, rhs.fillGradientModeExpression)
                .append(this.fillGradientOffsetRatioXExpression, rhs.fillGradientOffsetRatioXExpression)
                .append(this.fillGradientOffsetRatioYExpression, rhs.fillGradientOffsetRatioYExpression)
                .append(this.fillOpaqueRateExpression, rhs.fillOpaqueRateExpression)
                .append(this.fillSymbolIDExpression, rhs.fillSymbolIDExpression)
                .append(this.lineColorExpression, rhs.lineColorExpression)
                .append(this.markerAngleExpression, rhs.markerAngleExpression)
                .append(this.markerSizeExpression, rhs.markerSizeExpression)
                .append(this.markerSymbolIDExpression, rhs.markerSymbolIDExpression)
                .append(this.lineSymbolIDExpression, rhs.lineSymbolIDExpression)
                .append(this.lineWidthExpression, rhs.lineWidthExpression).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. The base hash is mixed in first, then
        // each string in the same order as equals, with null strings accepted.
        return new HashCodeBuilder(2011, 2013).appendSuper(super.hashCode())
                .append(this.fillBackColorExpression)
                .append(this.fillForeColorExpression)
                .append(this.fillGradientAngleExpression)
                .append(this.fillGradientModeExpression)
                .append(this.fillGradientOffsetRatioXExpression)
                .append(this.fillGradientOffsetRatioYExpression)
                .append(this.fillOpaqueRateExpression)
                .append(this.fillSymbolIDExpression)
                .append(this.lineColorExpression)
                .append(this.markerAngleExpression)
                .append(this.markerSizeExpression)
                .append(this.markerSymbolIDExpression)
                .append(this.lineSymbolIDExpression)
                .append(this.lineWidthExpression).toHashCode();
    }
}
