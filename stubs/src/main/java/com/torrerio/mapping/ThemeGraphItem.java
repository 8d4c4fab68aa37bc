/*
 * Keeps the values in plain fields, and each getter returns what its setter last stored, or null
 * before that.
 */
package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme graph item.
 */
public class ThemeGraphItem {
    private String caption;

    public String getCaption() {
        return caption;
    }
    private String graphExpression;

    public String getGraphExpression() {
        return graphExpression;
    }
    private com.torrerio.data.GeoStyle uniformStyle;

    public com.torrerio.data.GeoStyle getUniformStyle() {
        return uniformStyle;
    }
    private double[] memoryDoubleValues;

    public double[] getMemoryDoubleValues() {
        return memoryDoubleValues;
    }

    public void setUniformStyle(com.torrerio.data.GeoStyle uniformStyle) {
        this.uniformStyle = uniformStyle;
    }

    public void setMemoryDoubleValues(double[] memoryDoubleValues) {
        this.memoryDoubleValues = memoryDoubleValues;
    }

    public void setGraphExpression(String graphExpression) {
        this.graphExpression = graphExpression;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
