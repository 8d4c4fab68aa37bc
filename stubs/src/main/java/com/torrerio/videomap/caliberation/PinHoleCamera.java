/*
 * Camera fields are never assigned, so getters return null, zero or false, and
 * getCalibrationPoints returns the same mutable list on every call.
 */
package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): pin hole camera.
 */
public class PinHoleCamera extends CalibrationModel {
    private com.torrerio.videomap.caliberation.CameraLocation cameraLocation;

    public com.torrerio.videomap.caliberation.CameraLocation getCameraLocation() {
        return cameraLocation;
    }
    private java.util.List<CalibrationPoint> calibrationPoints = new java.util.ArrayList<CalibrationPoint>();

    public java.util.List<CalibrationPoint> getCalibrationPoints() {
        return calibrationPoints;
    }
    private double centerX;

    public double getCenterX() {
        return centerX;
    }
    private double centerY;

    public double getCenterY() {
        return centerY;
    }
    private double fovX;

    public double getFovX() {
        return fovX;
    }
    private double fovY;

    public double getFovY() {
        return fovY;
    }
    private boolean customExtrinsic;

    public boolean isCustomExtrinsic() {
        return customExtrinsic;
    }
    private boolean customIntrinsic;

    public boolean isCustomIntrinsic() {
        return customIntrinsic;
    }
    private boolean ransacMode;

    public boolean isRansacMode() {
        return ransacMode;
    }
}
