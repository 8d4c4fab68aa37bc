package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video point.
 */
public class VideoPoint {
    public static final VideoPoint x = null;
    public static final VideoPoint y = null;
}
