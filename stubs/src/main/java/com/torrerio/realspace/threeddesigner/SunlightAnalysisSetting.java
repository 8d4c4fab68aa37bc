package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sunlight analysis setting.
 */
public class SunlightAnalysisSetting {
    private java.util.Calendar startTime;

    public void setStartTime(java.util.Calendar arg0) {
        this.startTime = arg0;
    }
    private java.util.Calendar endTime;

    public void setEndTime(java.util.Calendar arg0) {
        this.endTime = arg0;
    }
    private double subdivisionThreshold;

    public void setSubdivisionThreshold(double arg0) {
        this.subdivisionThreshold = arg0;
    }
    private int timeInterval;

    public void setTimeInterval(int arg0) {
        this.timeInterval = arg0;
    }
    private java.util.ArrayList queryDatasets;

    public void setQueryDatasets(java.util.ArrayList arg0) {
        this.queryDatasets = arg0;
    }
    private java.util.TimeZone baseUtcOffset;

    public void setBaseUtcOffset(java.util.TimeZone arg0) {
        this.baseUtcOffset = arg0;
    }
    private double distanceThreshold;

    public void setDistanceThreshold(double arg0) {
        this.distanceThreshold = arg0;
    }
    private com.torrerio.data.ColorDictionary colorDictTable;

    public void setColorDictTable(com.torrerio.data.ColorDictionary arg0) {
        this.colorDictTable = arg0;
    }
}
