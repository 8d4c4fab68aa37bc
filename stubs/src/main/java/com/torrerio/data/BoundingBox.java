package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): bounding box.
 */
public class BoundingBox {

    public Point3D getCenter() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Point3D getLower() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Point3D getUpper() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
    private Object lower;

    public void setLower(Object lower) {
        this.lower = lower;
    }
    private Object upper;

    public void setUpper(Object upper) {
        this.upper = upper;
    }
}
