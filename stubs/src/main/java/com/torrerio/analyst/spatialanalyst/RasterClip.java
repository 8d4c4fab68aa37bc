package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's RasterClip operations, which need the native engine.
 */
public class RasterClip {

    public static void addSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static void removeSteppedListener(SteppedListener listener) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static Dataset clip(Dataset dataset, GeoRegion region, boolean inClip, boolean stayOutside, Datasource datasource, String name) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public static boolean clip(Dataset dataset, GeoRegion region, boolean inClip, String targetFileName, RasterClipFileType targetFileType) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
