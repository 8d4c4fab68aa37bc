package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): chart query parameter.
 */
public class ChartQueryParameter {
    private String attributeFilter;

    public void setAttributeFilter(String arg0) {
        this.attributeFilter = arg0;
    }
    private boolean queryLine;

    public void setQueryLine(boolean arg0) {
        this.queryLine = arg0;
    }
    private boolean queryPoint;

    public void setQueryPoint(boolean arg0) {
        this.queryPoint = arg0;
    }
    private boolean queryRegion;

    public void setQueryRegion(boolean arg0) {
        this.queryRegion = arg0;
    }
    private com.torrerio.chart.FeatureInfoSpec featureInfo;

    public void setFeatureInfo(com.torrerio.chart.FeatureInfoSpec arg0) {
        this.featureInfo = arg0;
    }
}
