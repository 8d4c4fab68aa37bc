package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class SpatialRelationType extends Enum {

    private SpatialRelationType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final SpatialRelationType WITHIN = new SpatialRelationType(0, 0);
    public static final SpatialRelationType CONTAIN = new SpatialRelationType(1, 1);
    public static final SpatialRelationType INTERSECT = new SpatialRelationType(2, 2);
}
