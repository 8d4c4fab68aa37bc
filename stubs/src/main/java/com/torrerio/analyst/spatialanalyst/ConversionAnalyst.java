package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the engine's ConversionAnalyst operations, which need the native engine.
 */
public class ConversionAnalyst {

    public static GeoLine3D rasterBoundaryLine(Dataset dataset) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }
}
