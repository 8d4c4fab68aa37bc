package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): layer3 dgroup.
 */
public class Layer3DGroup extends Layer3D {
    private int count;

    public int getCount() {
        return count;
    }

    public com.torrerio.realspace.Layer3D get(int arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
    private com.torrerio.realspace.Layer3DGroup parentGroup;

    public com.torrerio.realspace.Layer3DGroup getParentGroup() {
        return parentGroup;
    }
    private String caption;

    public String getCaption() {
        return caption;
    }
}
