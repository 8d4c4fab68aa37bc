package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dosgbfile.
 */
public class Layer3DOSGBFile extends Layer3D {
    private boolean dynamicUpdateEnabled;

    public boolean isDynamicUpdateEnabled() {
        return dynamicUpdateEnabled;
    }
}
