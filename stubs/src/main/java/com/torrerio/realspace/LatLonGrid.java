package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): lat lon grid.
 */
public class LatLonGrid {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
    private boolean textVisible;

    public boolean isTextVisible() {
        return textVisible;
    }
}
