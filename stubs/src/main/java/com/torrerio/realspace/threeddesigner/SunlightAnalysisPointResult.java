package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sunlight analysis point result.
 */
public class SunlightAnalysisPointResult {
    private Object sunSpanTime;

    public Object getSunSpanTime() {
        return sunSpanTime;
    }
    private Object position;

    public Object getPosition() {
        return position;
    }
    private Object sunlightRatio;

    public Object getSunlightRatio() {
        return sunlightRatio;
    }
}
