/*
 * No member assigns these fields, so every getter returns 0, false or null.
 */
package com.torrerio.realspace;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): camera.
 */
public class Camera {
    private double altitude;

    public double getAltitude() {
        return altitude;
    }
    private com.torrerio.realspace.AltitudeMode altitudeMode;

    public com.torrerio.realspace.AltitudeMode getAltitudeMode() {
        return altitudeMode;
    }
    private double heading;

    public double getHeading() {
        return heading;
    }
    private boolean empty;

    public boolean isEmpty() {
        return empty;
    }
    private double latitude;

    public double getLatitude() {
        return latitude;
    }
    private double longitude;

    public double getLongitude() {
        return longitude;
    }
    private double tilt;

    public double getTilt() {
        return tilt;
    }
}
