package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video tool kit.
 */
public class VideoToolKit {

    public static com.torrerio.videomap.caliberation.CameraLocation getCameraLocation(com.torrerio.videomap.caliberation.VideoParameters arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static com.torrerio.data.Geometry calculateSpatialBounds(com.torrerio.videomap.caliberation.VideoParameter arg0) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
