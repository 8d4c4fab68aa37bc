package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer setting image.
 */
public class LayerSettingImage extends LayerSetting {
    private int contrast;

    public int getContrast() {
        return contrast;
    }
    private int brightness;

    public int getBrightness() {
        return brightness;
    }
    private com.torrerio.mapping.DisplayColorSpace displayColorSpace;

    public com.torrerio.mapping.DisplayColorSpace getDisplayColorSpace() {
        return displayColorSpace;
    }
    private java.awt.Color transparentColor;

    public java.awt.Color getTransparentColor() {
        return transparentColor;
    }
    private int[] displayBandIndexes;

    public int[] getDisplayBandIndexes() {
        return displayBandIndexes;
    }
    private int transparentColorTolerance;

    public int getTransparentColorTolerance() {
        return transparentColorTolerance;
    }
    private boolean transparent;

    public boolean isTransparent() {
        return transparent;
    }
    private String backgroundValue;

    public String getBackgroundValue() {
        return backgroundValue;
    }
    private boolean backgroundTransparent;

    public boolean isBackgroundTransparent() {
        return backgroundTransparent;
    }
    private com.torrerio.mapping.ImageInterpolationMode imageInterpolationMode;

    public com.torrerio.mapping.ImageInterpolationMode getImageInterpolationMode() {
        return imageInterpolationMode;
    }
    private java.awt.Color backgroundColor;

    public java.awt.Color getBackgroundColor() {
        return backgroundColor;
    }
    private double specialValue;

    public double getSpecialValue() {
        return specialValue;
    }
    private boolean specialValueTransparent;

    public boolean isSpecialValueTransparent() {
        return specialValueTransparent;
    }
    private java.awt.Color specialValueColor;

    public java.awt.Color getSpecialValueColor() {
        return specialValueColor;
    }
    private com.torrerio.data.Colors colorTable;

    public com.torrerio.data.Colors getColorTable() {
        return colorTable;
    }
    private com.torrerio.data.ColorDictionary colorDictionary;

    public com.torrerio.data.ColorDictionary getColorDictionary() {
        return colorDictionary;
    }
    private double gamma;

    public double getGamma() {
        return gamma;
    }
}
