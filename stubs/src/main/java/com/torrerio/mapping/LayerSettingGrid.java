package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer setting grid.
 */
public class LayerSettingGrid extends LayerSetting {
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
    private boolean specialValueTransparent;

    public boolean isSpecialValueTransparent() {
        return specialValueTransparent;
    }
    private int brightness;

    public int getBrightness() {
        return brightness;
    }
    private int contrast;

    public int getContrast() {
        return contrast;
    }
    private com.torrerio.mapping.ImageInterpolationMode imageInterpolationMode;

    public com.torrerio.mapping.ImageInterpolationMode getImageInterpolationMode() {
        return imageInterpolationMode;
    }
    private double gamma;

    public double getGamma() {
        return gamma;
    }
    private com.torrerio.mapping.GridType type;

    public com.torrerio.mapping.GridType getType() {
        return type;
    }
    private double specialValue;

    public double getSpecialValue() {
        return specialValue;
    }
}
