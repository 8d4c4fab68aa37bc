package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): linear extrude parameter.
 */
public class LinearExtrudeParameter {
    private boolean createTexCoord;

    public void setCreateTexCoord(boolean arg0) {
        this.createTexCoord = arg0;
    }
    private boolean group;

    public void setGroup(boolean arg0) {
        this.group = arg0;
    }
    private double height;

    public void setHeight(double arg0) {
        this.height = arg0;
    }
    private double scaleX;

    public void setScaleX(double arg0) {
        this.scaleX = arg0;
    }
    private double scaleY;

    public void setScaleY(double arg0) {
        this.scaleY = arg0;
    }
}
