package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): chart query parameter.
 */
public class ChartQueryParameter {
    private String attributeFilter;

    public void setAttributeFilter(String attributeFilter) {
        this.attributeFilter = attributeFilter;
    }
    private boolean queryLine;

    public void setQueryLine(boolean queryLine) {
        this.queryLine = queryLine;
    }
    private boolean queryPoint;

    public void setQueryPoint(boolean queryPoint) {
        this.queryPoint = queryPoint;
    }
    private boolean queryRegion;

    public void setQueryRegion(boolean queryRegion) {
        this.queryRegion = queryRegion;
    }
    private com.torrerio.chart.FeatureInfoSpec featureInfo;

    public void setFeatureInfo(com.torrerio.chart.FeatureInfoSpec featureInfo) {
        this.featureInfo = featureInfo;
    }
}
