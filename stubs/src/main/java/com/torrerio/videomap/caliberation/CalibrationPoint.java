package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): calibration point.
 */
public class CalibrationPoint {
    private com.torrerio.videomap.caliberation.VideoPoint videoPoint;

    public com.torrerio.videomap.caliberation.VideoPoint getVideoPoint() {
        return videoPoint;
    }
    private com.torrerio.videomap.caliberation.SpatialPoint spatialPoint;

    public com.torrerio.videomap.caliberation.SpatialPoint getSpatialPoint() {
        return spatialPoint;
    }
}
