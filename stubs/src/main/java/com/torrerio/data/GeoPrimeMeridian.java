package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo prime meridian.
 */
public class GeoPrimeMeridian {
    private com.torrerio.data.GeoPrimeMeridianType type;

    public void setType(com.torrerio.data.GeoPrimeMeridianType arg0) {
        this.type = arg0;
    }

    public com.torrerio.data.GeoPrimeMeridianType getType() {
        return type;
    }
    private double longitudeValue;

    public void setLongitudeValue(double arg0) {
        this.longitudeValue = arg0;
    }
    private String name;

    public void setName(String arg0) {
        this.name = arg0;
    }

    public String getName() {
        return name;
    }

    public double getLongitudeValue() {
        return longitudeValue;
    }
}
