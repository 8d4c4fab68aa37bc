package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo prime meridian.
 */
public class GeoPrimeMeridian {
    private com.torrerio.data.GeoPrimeMeridianType type;

    public void setType(com.torrerio.data.GeoPrimeMeridianType type) {
        this.type = type;
    }

    public com.torrerio.data.GeoPrimeMeridianType getType() {
        return type;
    }
    private double longitudeValue;

    public void setLongitudeValue(double longitudeValue) {
        this.longitudeValue = longitudeValue;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getLongitudeValue() {
        return longitudeValue;
    }
}
