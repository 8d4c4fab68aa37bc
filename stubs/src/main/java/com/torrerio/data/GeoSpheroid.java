package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo spheroid.
 */
public class GeoSpheroid {
    private com.torrerio.data.GeoSpheroidType type;

    public void setType(com.torrerio.data.GeoSpheroidType arg0) {
        this.type = arg0;
    }

    public com.torrerio.data.GeoSpheroidType getType() {
        return type;
    }
    private double axis;

    public void setAxis(double arg0) {
        this.axis = arg0;
    }
    private double flatten;

    public void setFlatten(double arg0) {
        this.flatten = arg0;
    }
    private String name;

    public void setName(String arg0) {
        this.name = arg0;
    }

    public double getAxis() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public double getFlatten() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public String getName() {
        return name;
    }
}
