/*
 * Holds dot settings in plain fields; style has no setter, so getStyle always returns null.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme dot density.
 */
public class ThemeDotDensity extends Theme {
    private String dotExpression;

    public String getDotExpression() {
        return dotExpression;
    }
    private double value;

    public double getValue() {
        return value;
    }
    private com.torrerio.data.GeoStyle style;

    public com.torrerio.data.GeoStyle getStyle() {
        return style;
    }
    private java.util.Map memoryData;

    public java.util.Map getMemoryData() {
        return memoryData;
    }

    public void setMemoryData(java.util.Map memoryData) {
        this.memoryData = memoryData;
    }

    public void setDotExpression(String dotExpression) {
        this.dotExpression = dotExpression;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
