package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a box.
 */
public class GeoBox extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private com.torrerio.data.Size2D bottomSize;

    public void setBottomSize(com.torrerio.data.Size2D bottomSize) {
        this.bottomSize = bottomSize;
    }
    private double height;

    public void setHeight(double height) {
        this.height = height;
    }
}
