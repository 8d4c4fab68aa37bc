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

    public void setMemoryData(java.util.Map arg0) {
        this.memoryData = arg0;
    }

    public void setDotExpression(String arg0) {
        this.dotExpression = arg0;
    }

    public void setValue(double arg0) {
        this.value = arg0;
    }
}
