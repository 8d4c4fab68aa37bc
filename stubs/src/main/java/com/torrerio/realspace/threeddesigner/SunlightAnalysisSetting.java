/*
 * Each setter only stores its argument in a private field that nothing reads back, so these
 * settings feed no computation here.
 */
package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sunlight analysis setting.
 */
public class SunlightAnalysisSetting {
    private java.util.Calendar startTime;

    public void setStartTime(java.util.Calendar startTime) {
        this.startTime = startTime;
    }
    private java.util.Calendar endTime;

    public void setEndTime(java.util.Calendar endTime) {
        this.endTime = endTime;
    }
    private double subdivisionThreshold;

    public void setSubdivisionThreshold(double subdivisionThreshold) {
        this.subdivisionThreshold = subdivisionThreshold;
    }
    private int timeInterval;

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
    private java.util.ArrayList queryDatasets;

    public void setQueryDatasets(java.util.ArrayList queryDatasets) {
        this.queryDatasets = queryDatasets;
    }
    private java.util.TimeZone baseUtcOffset;

    public void setBaseUtcOffset(java.util.TimeZone baseUtcOffset) {
        this.baseUtcOffset = baseUtcOffset;
    }
    private double distanceThreshold;

    public void setDistanceThreshold(double distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }
    private com.torrerio.data.ColorDictionary colorDictTable;

    public void setColorDictTable(com.torrerio.data.ColorDictionary colorDictTable) {
        this.colorDictTable = colorDictTable;
    }
}
