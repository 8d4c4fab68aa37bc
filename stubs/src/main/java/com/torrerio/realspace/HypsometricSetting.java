/*
 * Getters return fields this stub never sets, so each gives null, zero or false rather than the
 * engine's real hypsometric values.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): hypsometric setting.
 */
public class HypsometricSetting {
    private String analysisMode;

    public String getAnalysisMode() {
        return analysisMode;
    }
    private Object displayMode;

    public Object getDisplayMode() {
        return displayMode;
    }
    private java.util.HashMap colorDictTable;

    public java.util.HashMap getColorDictTable() {
        return colorDictTable;
    }
    private com.torrerio.realspace.ColorModulationInfo colorModulation;

    public com.torrerio.realspace.ColorModulationInfo getColorModulation() {
        return colorModulation;
    }
    private com.torrerio.data.Geometry coverageRegion;

    public com.torrerio.data.Geometry getCoverageRegion() {
        return coverageRegion;
    }
    private String filteringMode;

    public String getFilteringMode() {
        return filteringMode;
    }
    private double interval;

    public double getInterval() {
        return interval;
    }
    private java.awt.Color lineColor;

    public java.awt.Color getLineColor() {
        return lineColor;
    }
    private double opacity;

    public double getOpacity() {
        return opacity;
    }
    private double minVisibleAltitude;

    public double getMinVisibleAltitude() {
        return minVisibleAltitude;
    }
    private double maxVisibleAltitude;

    public double getMaxVisibleAltitude() {
        return maxVisibleAltitude;
    }
}
