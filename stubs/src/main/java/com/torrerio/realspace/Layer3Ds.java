package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 ds.
 */
public class Layer3Ds {
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.realspace.Layer3D get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
