package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): point parametric type.
 */
public final class PointParametricType extends com.torrerio.data.Enum {

    private PointParametricType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static Object values() {
        return null;
    }
    public static final PointParametricType None = new PointParametricType(0, 0);
}
