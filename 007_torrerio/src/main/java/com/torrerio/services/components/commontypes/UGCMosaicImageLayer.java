/*
 * Mosaic image display settings on UGCLayer: contrast, brightness, bands, colour space,
 * transparency, background and special values with their colours, and interpolation. It also holds
 * a colour array and a value-to-colour map, but has no gamma field. The copy constructor runs
 * UGCLayer's copy and then handles these sixteen fields, and equals and hashCode append the same
 * sixteen after the superclass result. The exact-class check means a mosaic image layer never
 * equals a UGCImageLayer, even when the settings match.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.HashMap;
import java.util.Map;

public class UGCMosaicImageLayer extends UGCLayer implements Serializable {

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

    public Color[] colors;

    public HashMap<Double,Color> colorDictionary;

    public UGCMosaicImageLayer() {
        super();
    }

    public UGCMosaicImageLayer(UGCMosaicImageLayer other) {
        super(other);
        this.contrast = other.contrast;
        this.brightness = other.brightness;
        // The cloned index array belongs to the copy alone, so band edits on either layer stay
        // separate.
        this.displayBandIndexes = other.displayBandIndexes == null ? null : other.displayBandIndexes.clone();
        this.colorSpaceType = other.colorSpaceType;
        // The Color fields are assigned by reference, so the source and the copy share those
        // objects.
        this.transparentColor = other.transparentColor;
        this.transparentColorTolerance = other.transparentColorTolerance;
        this.transparent = other.transparent;
        // backgroundValue is kept as text, so equality is string equality: "0" and "0.0" count as
        // different backgrounds.
        this.backgroundValue = other.backgroundValue;
        this.backgroundValueTransparent = other.backgroundValueTransparent;
        this.imageInterpolationMode = other.imageInterpolationMode;
        this.backgroundValueColor = other.backgroundValueColor;
        this.specialValue = other.specialValue;
        this.specialValueTransparent = other.specialValueTransparent;
        this.specialValueColor = other.specialValueColor;
        this.colors = other.colors == null ? null : other.colors.clone();
        // The entries go into a new HashMap, so keys can be added or removed on either layer
        // independently. Keys compare with Double.equals, so 0.0 and -0.0 are separate keys.
        this.colorDictionary = other.colorDictionary == null ? null : new HashMap<Double, Color>(other.colorDictionary);
    }

    @Override
    public Layer copy() {
        return new UGCMosaicImageLayer(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UGCMosaicImageLayer rhs = (UGCMosaicImageLayer) obj;
        // Arrays compare element by element. colorDictionary compares through HashMap.equals, so
        // two maps with the same key-value pairs match whatever their insertion order.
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
                .append(this.colors, rhs.colors)
                .append(this.colorDictionary, rhs.colorDictionary).isEquals();
    }

    @Override
    public int hashCode() {
        // The hash starts at 2515, adds UGCLayer's hash, then multiplies by 2517 before each
        // field; arrays contribute per element and the map its own hashCode.
        return new HashCodeBuilder(2515, 2517).appendSuper(super.hashCode())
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
                .append(this.colors)
                .append(this.colorDictionary).toHashCode();
    }
}
