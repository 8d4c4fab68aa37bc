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

    public void setBottomRadius(double arg0) {
        this.bottomRadius = arg0;
    }
    private double topRadius;

    public void setTopRadius(double arg0) {
        this.topRadius = arg0;
    }
    private double height;

    public void setHeight(double arg0) {
        this.height = arg0;
    }
}
