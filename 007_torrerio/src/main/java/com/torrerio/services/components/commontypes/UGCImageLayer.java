/*
 * Raster image display settings on top of UGCLayer: contrast, brightness and gamma, which bands to
 * show, the colour space, and a transparent colour with its tolerance. It also holds background
 * and special values with their own colours and transparency flags, plus an interpolation mode.
 * The copy constructor fills UGCLayer's fields through super(other) before copying this class's
 * fifteen fields. Equals and hashCode cover the same fifteen fields after the superclass part.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCImageLayer extends UGCLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public int contrast;

    public int brightness;

    public int[] displayBandIndexes;

    public ColorSpaceType colorSpaceType;

    public Color transparentColor;

    public int transparentColorTolerance;

    public boolean transparent;

    public String backgroundValue;

    public boolean backgroundValueTransparent;

    public ImageInterpolationMode imageInterpolationMode;

    public Color backgroundValueColor;

    public double specialValue;

    public boolean specialValueTransparent;

    public Color specialValueColor;

    public double gamma;

    public UGCImageLayer() {
        super();
    }

    public UGCImageLayer(UGCImageLayer other) {
        super(other);
        this.contrast = other.contrast;
        this.brightness = other.brightness;
        // clone gives the copy its own index array, so editing band indexes on one layer leaves
        // the other unchanged.
        this.displayBandIndexes = other.displayBandIndexes == null ? null : other.displayBandIndexes.clone();
        this.colorSpaceType = other.colorSpaceType;
        // Colours here and below are assigned by reference, so the transparentColor,
        // backgroundValueColor and specialValueColor objects are shared between the source and the
        // copy.
        this.transparentColor = other.transparentColor;
        this.transparentColorTolerance = other.transparentColorTolerance;
        this.transparent = other.transparent;
        // backgroundValue is a String while specialValue is a double, so the background is
        // compared as text: "0" and "0.0" differ.
        this.backgroundValue = other.backgroundValue;
        this.backgroundValueTransparent = other.backgroundValueTransparent;
        this.imageInterpolationMode = other.imageInterpolationMode;
        this.backgroundValueColor = other.backgroundValueColor;
        this.specialValue = other.specialValue;
        this.specialValueTransparent = other.specialValueTransparent;
        this.specialValueColor = other.specialValueColor;
        this.gamma = other.gamma;
    }

    @Override
    public Layer copy() {
        // Overriding copy means calling it through a Layer reference still yields a UGCImageLayer
        // that keeps all the image fields.
        return new UGCImageLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCImageLayer rhs = (UGCImageLayer) obj;
        // displayBandIndexes is compared element by element rather than by reference, so two
        // layers holding separate arrays {0, 1, 2} match; the doubles compare by bit pattern.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.contrast, rhs.contrast)
                .append(this.brightness, rhs.brightness)
                .append(this.displayBandIndexes, rhs.displayBandIndexes)
                .append(this.colorSpaceType, rhs.colorSpaceType)
                .append(this.transparentColor, rhs.transparentColor)
                .append(this.transparentColorTolerance, rhs.transparentColorTolerance)
                .append(this.transparent, rhs.transparent)
                .append(this.backgroundValue, rhs.backgroundValue)
                .append(this.backgroundValueTransparent, rhs.backgroundValueTransparent)
                .append(this.imageInterpolationMode, rhs.imageInterpolationMode)
                .append(this.backgroundValueColor, rhs.backgroundValueColor)
                .append(this.specialValue, rhs.specialValue)
                .append(this.specialValueTransparent, rhs.specialValueTransparent)
                .append(this.specialValueColor, rhs.specialValueColor)
                .append(this.gamma, rhs.gamma).isEquals();
    }

    @Override
    public int hashCode() {
        // Each appended value multiplies the running total by 2505 before adding its own hash, and
        // the array contributes each element. Reordering the appends changes hash values but keeps
        // them consistent with equals, because both methods cover the same fields.
        return new HashCodeBuilder(2503, 2505).appendSuper(super.hashCode())
                .append(this.contrast)
                .append(this.brightness)
                .append(this.displayBandIndexes)
                .append(this.colorSpaceType)
                .append(this.transparentColor)
                .append(this.transparentColorTolerance)
                .append(this.transparent)
                .append(this.backgroundValue)
                .append(this.backgroundValueTransparent)
                .append(this.imageInterpolationMode)
                .append(this.backgroundValueColor)
                .append(this.specialValue)
                .append(this.specialValueTransparent)
                .append(this.specialValueColor)
                .append(this.gamma).toHashCode();
    }
}
