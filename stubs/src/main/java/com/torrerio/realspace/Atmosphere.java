package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): atmosphere.
 */
public class Atmosphere {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
