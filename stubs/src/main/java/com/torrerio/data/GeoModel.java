package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D model geometry.
 */
public class GeoModel extends Geometry3D {

    @Override
    public void dispose() {
        clearHandle();
    }
    private String name;

    public void setName(String arg0) {
        this.name = arg0;
    }
    private double rotationX;

    public void setRotationX(double arg0) {
        this.rotationX = arg0;
    }
    private double rotationY;

    public void setRotationY(double arg0) {
        this.rotationY = arg0;
    }
    private double rotationZ;

    public void setRotationZ(double arg0) {
        this.rotationZ = arg0;
    }
    private double scaleX;

    public void setScaleX(double arg0) {
        this.scaleX = arg0;
    }
    private double scaleY;

    public void setScaleY(double arg0) {
        this.scaleY = arg0;
    }
    private double scaleZ;

    public void setScaleZ(double arg0) {
        this.scaleZ = arg0;
    }
    private Object position;

    public void setPosition(Object arg0) {
        this.position = arg0;
    }

    public String getName() {
        return name;
    }
    private com.torrerio.data.BoundingBox boundingBox;

    public void setBoundingBox(com.torrerio.data.BoundingBox arg0) {
        this.boundingBox = arg0;
    }
}
