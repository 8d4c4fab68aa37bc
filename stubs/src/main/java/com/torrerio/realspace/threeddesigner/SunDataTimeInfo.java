package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sun data time info.
 */
public class SunDataTimeInfo {
    private java.util.Calendar sunDateTime;

    public void setSunDateTime(java.util.Calendar arg0) {
        this.sunDateTime = arg0;
    }
    private java.util.TimeZone baseUtcOffset;

    public void setBaseUtcOffset(java.util.TimeZone arg0) {
        this.baseUtcOffset = arg0;
    }
}
