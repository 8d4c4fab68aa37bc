package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): geo spheroid.
 */
public class GeoSpheroid {
    private com.torrerio.data.GeoSpheroidType type;

    public void setType(com.torrerio.data.GeoSpheroidType type) {
        this.type = type;
    }

    public com.torrerio.data.GeoSpheroidType getType() {
        return type;
    }
    private double axis;

    public void setAxis(double axis) {
        this.axis = axis;
    }
    private double flatten;

    public void setFlatten(double flatten) {
        this.flatten = flatten;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Throws here even though setAxis stores a value; the engine's class returns the axis.
     */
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
