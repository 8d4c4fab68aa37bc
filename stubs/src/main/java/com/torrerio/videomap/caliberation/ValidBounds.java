package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): valid bounds.
 */
public class ValidBounds {
    public static final ValidBounds x = null;
    public static final ValidBounds y = null;
    public static final ValidBounds width = null;
    public static final ValidBounds height = null;
}
