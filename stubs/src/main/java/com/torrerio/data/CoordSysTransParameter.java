/*
 * Holds ten transformation values through setters only, with no getters to read them back, and
 * dispose only clears the handle.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class CoordSysTransParameter extends InternalHandleDisposable {

    private double rotateX;

    public void setRotateX(double rotateX) {
        this.rotateX = rotateX;
    }

    private double rotateY;

    public void setRotateY(double rotateY) {
        this.rotateY = rotateY;
    }

    private double rotateZ;

    public void setRotateZ(double rotateZ) {
        this.rotateZ = rotateZ;
    }

    private double rotationOriginX;

    public void setRotationOriginX(double rotationOriginX) {
        this.rotationOriginX = rotationOriginX;
    }

    private double rotationOriginY;

    public void setRotationOriginY(double rotationOriginY) {
        this.rotationOriginY = rotationOriginY;
    }

    private double rotationOriginZ;

    public void setRotationOriginZ(double rotationOriginZ) {
        this.rotationOriginZ = rotationOriginZ;
    }

    private double scaleDifference;

    public void setScaleDifference(double scaleDifference) {
        this.scaleDifference = scaleDifference;
    }

    private double translateX;

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    private double translateY;

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
    }

    private double translateZ;

    public void setTranslateZ(double translateZ) {
        this.translateZ = translateZ;
    }

    public void dispose() {
        clearHandle();
    }
}
