package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer heatmap.
 */
public class LayerHeatmap extends Layer {
    private int kernelRadius;

    public int getKernelRadius() {
        return kernelRadius;
    }
    private java.awt.Color maxColor;

    public java.awt.Color getMaxColor() {
        return maxColor;
    }
    private java.awt.Color minColor;

    public java.awt.Color getMinColor() {
        return minColor;
    }
    private double maxValue;

    public double getMaxValue() {
        return maxValue;
    }
    private double minValue;

    public double getMinValue() {
        return minValue;
    }
    private String weightField;

    public String getWeightField() {
        return weightField;
    }
    private com.torrerio.data.MemRecordset memRecordset;

    public com.torrerio.data.MemRecordset getMemRecordset() {
        return memRecordset;
    }
}
