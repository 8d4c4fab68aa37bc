package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): camera location.
 */
public class CameraLocation {
    private double x;

    public double getX() {
        return x;
    }
    private double y;

    public double getY() {
        return y;
    }
    private double z;

    public double getZ() {
        return z;
    }
    private double roll;

    public double getRoll() {
        return roll;
    }
    private double pitch;

    public double getPitch() {
        return pitch;
    }
    private double yaw;

    public double getYaw() {
        return yaw;
    }
}
