package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): color modulation info.
 */
public class ColorModulationInfo {
    private String field;

    public String getField() {
        return field;
    }
    private double minValue;

    public double getMinValue() {
        return minValue;
    }
    private double maxValue;

    public double getMaxValue() {
        return maxValue;
    }
}
