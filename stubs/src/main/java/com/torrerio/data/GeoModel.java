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

    public void setName(String name) {
        this.name = name;
    }
    private double rotationX;

    public void setRotationX(double rotationX) {
        this.rotationX = rotationX;
    }
    private double rotationY;

    public void setRotationY(double rotationY) {
        this.rotationY = rotationY;
    }
    private double rotationZ;

    public void setRotationZ(double rotationZ) {
        this.rotationZ = rotationZ;
    }
    private double scaleX;

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }
    private double scaleY;

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
    private double scaleZ;

    public void setScaleZ(double scaleZ) {
        this.scaleZ = scaleZ;
    }
    private Object position;

    public void setPosition(Object position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }
    private com.torrerio.data.BoundingBox boundingBox;

    public void setBoundingBox(com.torrerio.data.BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }
}
