package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): sun data time info.
 */
public class SunDataTimeInfo {
    private java.util.Calendar sunDateTime;

    public void setSunDateTime(java.util.Calendar sunDateTime) {
        this.sunDateTime = sunDateTime;
    }
    private java.util.TimeZone baseUtcOffset;

    public void setBaseUtcOffset(java.util.TimeZone baseUtcOffset) {
        this.baseUtcOffset = baseUtcOffset;
    }
}
