/*
 * No setters or constructor exist, so every getter returns zero, null or false.
 */
package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video parameter.
 */
public class VideoParameter {
    private int videoWidth;

    public int getVideoWidth() {
        return videoWidth;
    }
    private int videoHeight;

    public int getVideoHeight() {
        return videoHeight;
    }
    private double pan;

    public double getPan() {
        return pan;
    }
    private double tilt;

    public double getTilt() {
        return tilt;
    }
    private double time;

    public double getTime() {
        return time;
    }
    private double zoom;

    public double getZoom() {
        return zoom;
    }
    private com.torrerio.data.Geometry clipRegion;

    public com.torrerio.data.Geometry getClipRegion() {
        return clipRegion;
    }
    private java.awt.Rectangle validBounds;

    public java.awt.Rectangle getValidBounds() {
        return validBounds;
    }
    private com.torrerio.videomap.caliberation.CalibrationModel calibrationModel;

    public com.torrerio.videomap.caliberation.CalibrationModel getCalibrationModel() {
        return calibrationModel;
    }
}
