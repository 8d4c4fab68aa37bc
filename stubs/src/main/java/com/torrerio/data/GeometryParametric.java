package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the parametric geometries.
 */
public abstract class GeometryParametric extends Geometry {

    public int add(PointParametric point) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int getCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public PointParametric get(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
