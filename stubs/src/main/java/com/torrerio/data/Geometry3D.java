/*
 * The bounding-box and inner-point getters throw UnsupportedOperationException, while the
 * rotation, scale and position setters only store values for their getters and update no native
 * geometry, as the engine would.
 */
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
    private com.torrerio.data.Point3D position;

    public void setPosition(com.torrerio.data.Point3D position) {
        this.position = position;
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
