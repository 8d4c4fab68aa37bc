package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class SpatialIndexType extends Enum {

    private SpatialIndexType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final SpatialIndexType RTREE = new SpatialIndexType(0, 0);
    public static final SpatialIndexType NONE = new SpatialIndexType(1, 1);
    public static final SpatialIndexType TILE = new SpatialIndexType(2, 2);
    public static final SpatialIndexType PRIMARY = new SpatialIndexType(3, 3);
}
