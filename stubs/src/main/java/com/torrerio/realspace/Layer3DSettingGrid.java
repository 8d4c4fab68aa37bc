/*
 * Getters return fields that are never set, so null, zero or false, not the engine's grid setting.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dsetting grid.
 */
public class Layer3DSettingGrid extends Layer3DSetting {
    private boolean transparent;

    public boolean isTransparent() {
        return transparent;
    }
    private java.awt.Color transparentColor;

    public java.awt.Color getTransparentColor() {
        return transparentColor;
    }
    private int transparentColorTolerance;

    public int getTransparentColorTolerance() {
        return transparentColorTolerance;
    }
    private com.torrerio.data.Colors colorTable;

    public com.torrerio.data.Colors getColorTable() {
        return colorTable;
    }
    private double specialValue;

    public double getSpecialValue() {
        return specialValue;
    }
    private java.awt.Color specialValueColor;

    public java.awt.Color getSpecialValueColor() {
        return specialValueColor;
    }
    private boolean specialValueTransparent;

    public boolean isSpecialValueTransparent() {
        return specialValueTransparent;
    }
}
