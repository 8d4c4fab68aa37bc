package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme3 d.
 */
public class Theme3D {
    private com.torrerio.realspace.Theme3DType type;

    public com.torrerio.realspace.Theme3DType getType() {
        return type;
    }
}
