package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): spatial point.
 */
public class SpatialPoint {
    public static final SpatialPoint x = null;
    public static final SpatialPoint y = null;
    public static final SpatialPoint z = null;
}
