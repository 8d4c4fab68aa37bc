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

    public void setUniformStyle(com.torrerio.data.GeoStyle arg0) {
        this.uniformStyle = arg0;
    }

    public void setMemoryDoubleValues(double[] arg0) {
        this.memoryDoubleValues = arg0;
    }

    public void setGraphExpression(String arg0) {
        this.graphExpression = arg0;
    }

    public void setCaption(String arg0) {
        this.caption = arg0;
    }
}
