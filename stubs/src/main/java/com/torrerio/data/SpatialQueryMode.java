/*
 * Ten constants, each passing one number, 0 to 9, as both values to the Enum constructor.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class SpatialQueryMode extends Enum {
    public static final SpatialQueryMode CONTAIN = new SpatialQueryMode(0, 0);
    public static final SpatialQueryMode CROSS = new SpatialQueryMode(1, 1);
    public static final SpatialQueryMode DISJOINT = new SpatialQueryMode(2, 2);
    public static final SpatialQueryMode IDENTITY = new SpatialQueryMode(3, 3);
    public static final SpatialQueryMode INNERINTERSECT = new SpatialQueryMode(4, 4);
    public static final SpatialQueryMode INTERSECT = new SpatialQueryMode(5, 5);
    public static final SpatialQueryMode NONE = new SpatialQueryMode(6, 6);
    public static final SpatialQueryMode OVERLAP = new SpatialQueryMode(7, 7);
    public static final SpatialQueryMode TOUCH = new SpatialQueryMode(8, 8);
    public static final SpatialQueryMode WITHIN = new SpatialQueryMode(9, 9);

    private SpatialQueryMode(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
