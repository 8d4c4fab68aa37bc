package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): base of the 3D geometries.
 */
public abstract class Geometry3D extends Geometry {

    protected OrientedBoundingBox m_orientedBoundingBox;
    protected boolean m_orientedBoundingBoxDirty = true;

    public OrientedBoundingBox getOrientedBoundingBox() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public BoundingBox getBoundingBox() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public Point3D getInnerPoint3D() {
        throw new UnsupportedOperationException(NO_ENGINE);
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
    private com.torrerio.data.Point3D position;

    public void setPosition(com.torrerio.data.Point3D arg0) {
        this.position = arg0;
    }

    public double getRotationX() {
        return rotationX;
    }

    public double getRotationY() {
        return rotationY;
    }

    public double getRotationZ() {
        return rotationZ;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getScaleZ() {
        return scaleZ;
    }

    public com.torrerio.data.Point3D getPosition() {
        return position;
    }
}
