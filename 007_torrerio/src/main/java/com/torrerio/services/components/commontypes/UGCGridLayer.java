/*
 * Grid layer settings built on UGCLayer: a colour array, a value-to-colour map, a special value
 * with its colour and transparency flag, brightness, contrast, gamma, an interpolation mode and a
 * grid type. The copy constructor chains to UGCLayer first and then copies these ten fields.
 * Equals and hashCode append the same ten fields after the superclass result.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.HashMap;
import java.util.Map;

public class UGCGridLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public Color[] colors;

    public HashMap<Double,Color> colorDictionary;

    public double specialValue;

    public Color specialColor;

    public boolean specialValueTransparent;

    public int brightness;

    public int contrast;

    public ImageInterpolationMode imageInterpolationMode;

    public double gamma;

    public GridType gridType;

    public UGCGridLayer() {
        super();
    }

    public UGCGridLayer(UGCGridLayer other) {
        super(other);
        // clone gives the copy its own array, but the Color elements are the same objects as in
        // the source.
        this.colors = other.colors == null ? null : other.colors.clone();
        // A new HashMap with the same entries lets keys be added or removed on one layer without
        // affecting the other; the Color values stay shared.
        this.colorDictionary = other.colorDictionary == null ? null : new HashMap<Double, Color>(other.colorDictionary);
        this.specialValue = other.specialValue;
        // The reference fields below are assigned directly, so both layers point to the same
        // specialColor object.
        this.specialColor = other.specialColor;
        this.specialValueTransparent = other.specialValueTransparent;
        this.brightness = other.brightness;
        this.contrast = other.contrast;
        this.imageInterpolationMode = other.imageInterpolationMode;
        this.gamma = other.gamma;
        this.gridType = other.gridType;
    }

    @Override
    public Layer copy() {
        return new UGCGridLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCGridLayer rhs = (UGCGridLayer) obj;
        // EqualsBuilder compares the colors arrays element by element and the doubles by their bit
        // patterns, so two NaN special values match while 0.0 and -0.0 do not.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.colors, rhs.colors)
                .append(this.colorDictionary, rhs.colorDictionary)
                .append(this.specialValue, rhs.specialValue)
                .append(this.specialColor, rhs.specialColor)
                .append(this.specialValueTransparent, rhs.specialValueTransparent)
                .append(this.brightness, rhs.brightness)
                .append(this.contrast, rhs.contrast)
                .append(this.imageInterpolationMode, rhs.imageInterpolationMode)
                .append(this.gamma, rhs.gamma)
                .append(this.gridType, rhs.gridType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2495, 2497).appendSuper(super.hashCode())
                .append(this.colors)
                .append(this.colorDictionary)
                .append(this.specialValue)
                .append(this.specialColor)
                .append(this.specialValueTransparent)
                .append(this.brightness)
                .append(this.contrast)
                .append(this.imageInterpolationMode)
                .append(this.gamma)
                .append(this.gridType).toHashCode();
    }
}
