package com.torrerio.videomap.caliberation;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): video manager.
 */
public class VideoManager {
    private com.torrerio.videomap.caliberation.VideoParameters videoParameters;

    public com.torrerio.videomap.caliberation.VideoParameters getVideoParameters() {
        return videoParameters;
    }

    public VideoManager(com.torrerio.data.Recordset arg0) {
    }
}
