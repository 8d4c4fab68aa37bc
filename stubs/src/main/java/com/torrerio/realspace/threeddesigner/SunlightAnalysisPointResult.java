package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sunlight analysis point result.
 */
public class SunlightAnalysisPointResult {
    private java.util.Map<java.util.Calendar, java.util.Calendar> sunSpanTime;

    public java.util.Map<java.util.Calendar, java.util.Calendar> getSunSpanTime() {
        return sunSpanTime;
    }
    private com.torrerio.data.Point3D position;

    public com.torrerio.data.Point3D getPosition() {
        return position;
    }
    private double sunlightRatio;

    public double getSunlightRatio() {
        return sunlightRatio;
    }
}
