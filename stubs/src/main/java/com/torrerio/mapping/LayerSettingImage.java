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
    private com.torrerio.mapping.ImageDisplayMode displayMode;

    public com.torrerio.mapping.ImageDisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(com.torrerio.mapping.ImageDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    public void setColorDictionary(com.torrerio.data.ColorDictionary colorDictionary) {
        this.colorDictionary = colorDictionary;
    }

    public void setColorTable(com.torrerio.data.Colors colorTable) {
        this.colorTable = colorTable;
    }

    public void setDisplayBandIndexes(int[] displayBandIndexes) {
        this.displayBandIndexes = displayBandIndexes;
    }
    private com.torrerio.data.ElevationData elevationData;

    public com.torrerio.data.ElevationData getElevationData() {
        return elevationData;
    }

    public void setElevationData(com.torrerio.data.ElevationData elevationData) {
        this.elevationData = elevationData;
    }

    public void setImageInterpolationMode(com.torrerio.mapping.ImageInterpolationMode imageInterpolationMode) {
        this.imageInterpolationMode = imageInterpolationMode;
    }
    private double[] noDataValues;

    public double[] getNoDataValues() {
        return noDataValues;
    }

    public void setNoDataValues(double[] noDataValues) {
        this.noDataValues = noDataValues;
    }
    private boolean noDataValueTransparent;

    public boolean isNoDataValueTransparent() {
        return noDataValueTransparent;
    }

    public void setNoDataValueTransparent(boolean noDataValueTransparent) {
        this.noDataValueTransparent = noDataValueTransparent;
    }
    private boolean noDataValueReplace;

    public boolean isNoDataValueReplace() {
        return noDataValueReplace;
    }

    public void setNoDataValueReplace(boolean noDataValueReplace) {
        this.noDataValueReplace = noDataValueReplace;
    }
    private java.awt.Color noDataValueColor;

    public java.awt.Color getNoDataValueColor() {
        return noDataValueColor;
    }

    public void setNoDataValueColor(java.awt.Color noDataValueColor) {
        this.noDataValueColor = noDataValueColor;
    }
    private double[] backgroundValues;

    public double[] getBackgroundValues() {
        return backgroundValues;
    }

    public void setBackgroundValues(double[] backgroundValues) {
        this.backgroundValues = backgroundValues;
    }

    public void setBackgroundColor(java.awt.Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this.backgroundTransparent = backgroundTransparent;
    }
    private boolean imageBackgroundReplace;

    public boolean isImageBackgroundReplace() {
        return imageBackgroundReplace;
    }

    public void setImageBackgroundReplace(boolean imageBackgroundReplace) {
        this.imageBackgroundReplace = imageBackgroundReplace;
    }

    private final ImageStretchOption imageStretchOption = new ImageStretchOption();

    public ImageStretchOption getImageStretchOption() {
        return imageStretchOption;
    }
}
