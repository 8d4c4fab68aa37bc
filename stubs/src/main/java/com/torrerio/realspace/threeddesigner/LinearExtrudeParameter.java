package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): linear extrude parameter.
 */
public class LinearExtrudeParameter {
    private boolean createTexCoord;

    public void setCreateTexCoord(boolean createTexCoord) {
        this.createTexCoord = createTexCoord;
    }
    private boolean group;

    public void setGroup(boolean group) {
        this.group = group;
    }
    private double height;

    public void setHeight(double height) {
        this.height = height;
    }
    private double scaleX;

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }
    private double scaleY;

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
}
