package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): calibration point.
 */
public class CalibrationPoint {
    private java.awt.Point videoPoint;

    public java.awt.Point getVideoPoint() {
        return videoPoint;
    }
    private com.torrerio.data.Point3D spatialPoint;

    public com.torrerio.data.Point3D getSpatialPoint() {
        return spatialPoint;
    }
}
