package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a cylinder.
 */
public class GeoCylinder extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private double bottomRadius;

    public void setBottomRadius(double bottomRadius) {
        this.bottomRadius = bottomRadius;
    }
    private double topRadius;

    public void setTopRadius(double topRadius) {
        this.topRadius = topRadius;
    }
    private double height;

    public void setHeight(double height) {
        this.height = height;
    }
}
